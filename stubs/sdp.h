/*
 * Stand-in for the SDP display panel and its C library: the C API that the JNI bridge calls,
 * named like the Java API. Settings live in memory; physical inputs come from the device input
 * file (device.h). Result codes: 0 success, SDP_BAD_ARG for a bad argument.
 */
#ifndef SDP_H
#define SDP_H

#include <stdbool.h>

#define SDP_BAD_ARG 268435457

int sdp_toggle_debug_log(bool status);
int sdp_init(void);
int sdp_deinit(void);
int sdp_get_version(char *version);
int sdp_get_platform_name(char *name);

#endif
