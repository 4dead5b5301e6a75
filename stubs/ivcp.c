/*
 * Stand-in for the IVCP device and its C library (see ivcp.h). A watcher thread runs from
 * init to deinit and looks at the device inputs every 50 ms to raise the device's events.
 */
#include <stdio.h>
#include <string.h>

#include "device.h"
#include "ivcp.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static bool debug;

static void look(void)
{
}

static struct device_watcher watcher = { look, 0, PTHREAD_MUTEX_INITIALIZER, false };

int ivcp_toggle_debug_log(bool status)
{
	debug = status;
	return 0;
}

int ivcp_init(void)
{
	if (debug)
		fprintf(stderr, "ivcp: init\n");
	return device_watch_start(&watcher) == 0 ? 0 : IVCP_BAD_ARG;
}

int ivcp_deinit(void)
{
	if (debug)
		fprintf(stderr, "ivcp: deinit\n");
	device_watch_stop(&watcher);
	return 0;
}

int ivcp_get_version(char *version)
{
	strcpy(version, "IVCP 4.0.0");
	return 0;
}

int ivcp_get_platform_name(char *name)
{
	strcpy(name, "MRM-IVC");
	return 0;
}

int ivcp_get_device_serial_number(char *serial_num)
{
	strcpy(serial_num, "MRM0000001");
	return 0;
}
