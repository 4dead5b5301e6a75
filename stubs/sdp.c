/*
 * Stand-in for the SDP display panel and its C library (see sdp.h). A watcher thread runs
 * from init to deinit and looks at the device inputs every 50 ms to raise the panel's events.
 */
#include <stdio.h>
#include <string.h>

#include "device.h"
#include "sdp.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static bool debug;

static void look(void)
{
}

static struct device_watcher watcher = { look, 0, PTHREAD_MUTEX_INITIALIZER, false };

int sdp_toggle_debug_log(bool status)
{
	debug = status;
	return 0;
}

int sdp_init(void)
{
	if (debug)
		fprintf(stderr, "sdp: init\n");
	return device_watch_start(&watcher) == 0 ? 0 : SDP_BAD_ARG;
}

int sdp_deinit(void)
{
	if (debug)
		fprintf(stderr, "sdp: deinit\n");
	device_watch_stop(&watcher);
	return 0;
}

int sdp_get_version(char *version)
{
	strcpy(version, "SDP 4.0.0");
	return 0;
}

int sdp_get_platform_name(char *name)
{
	strcpy(name, "MRM-SDP");
	return 0;
}
