/*
 * Stand-in for the device's physical inputs: reads the device input file named by the
 * environment variable MRM_DEVICE, one input a line, its name then its value(s).
 */
#ifndef DEVICE_H
#define DEVICE_H

#include <pthread.h>
#include <stdbool.h>

/* Fills count values of the input name; a missing file, name or value gives 0. */
void device_inputs(const char *name, double *values, int count);

/* The first value of the input name, 0 when missing. */
double device_input(const char *name);

/*
 * A thread that calls look() every 50 ms, from device_watch_start to device_watch_stop; the
 * device stand-ins raise their events from it.
 */
struct device_watcher {
	void (*look)(void);
	pthread_t thread;
	pthread_mutex_t lock;
	bool running;
};

int device_watch_start(struct device_watcher *w);
void device_watch_stop(struct device_watcher *w);

#endif
