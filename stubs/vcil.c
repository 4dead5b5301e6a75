/*
 * Stand-in for the VCIL vehicle bus interface and its C library (see vcil.h).
 */
#include <stdio.h>
#include <string.h>

#include "vcil.h"

static bool debug;
static char port_name[256];

int vcil_toggle_debug_log(bool status)
{
	debug = status;
	return 0;
}

int vcil_init(const char *port)
{
	if (!port || !*port || strlen(port) >= sizeof port_name)
		return VCIL_BAD_ARG;
	strcpy(port_name, port);
	if (debug)
		fprintf(stderr, "vcil: init on %s\n", port_name);
	return 0;
}

int vcil_deinit(void)
{
	if (debug)
		fprintf(stderr, "vcil: deinit of %s\n", port_name);
	return 0;
}

int vcil_get_version(char *version)
{
	strcpy(version, "VCIL 4.0.0");
	return 0;
}
