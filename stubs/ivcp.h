/*
 * Stand-in for the IVCP device and its C library: the C API that the JNI bridge calls, named
 * like the Java API. Settings live in memory; physical inputs come from the device input file
 * (device.h). Result codes: 0 success, IVCP_BAD_ARG for a bad argument.
 */
#ifndef IVCP_H
#define IVCP_H

#include <stdbool.h>

#define IVCP_BAD_ARG 268435457

int ivcp_toggle_debug_log(bool status);
int ivcp_init(void);
int ivcp_deinit(void);
int ivcp_get_version(char *version);
int ivcp_get_platform_name(char *name);
int ivcp_get_device_serial_number(char *serial_num);

#endif
