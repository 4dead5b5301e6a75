/*
 * Stand-in for the VCIL vehicle bus interface and its C library: the C API that the JNI
 * bridge calls, named like the Java API. Every bus is a loopback held in memory. Result codes:
 * 0 success, VCIL_BAD_ARG for a bad argument.
 */
#ifndef VCIL_H
#define VCIL_H

#include <stdbool.h>

#define VCIL_BAD_ARG 268435457

int vcil_toggle_debug_log(bool status);
/* Opens the device on the serial port named port. */
int vcil_init(const char *port);
int vcil_deinit(void);
int vcil_get_version(char *version);

#endif
