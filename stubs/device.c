/*
 * Stand-in for the device's physical inputs: reads the device input file named by the
 * environment variable MRM_DEVICE each time a value is needed.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "device.h"

void device_inputs(const char *name, double *values, int count)
{
	const char *path = getenv("MRM_DEVICE");
	FILE *f = path ? fopen(path, "r") : NULL;
	char line[256];
	int i;

	for (i = 0; i < count; i++)
		values[i] = 0;
	while (f && fgets(line, sizeof line, f)) {
		char *p = line + strspn(line, " \t");
		size_t n = strlen(name);

		if (strncmp(p, name, n) != 0 || !strchr(" \t", p[n]))
			continue;
		p += n;
		for (i = 0; i < count; i++) {
			char *end;

			values[i] = strtod(p, &end);
			if (end == p)
				break;
			p = end;
		}
		break;
	}
	if (f)
		fclose(f);
}

double device_input(const char *name)
{
	double value;

	device_inputs(name, &value, 1);
	return value;
}

static bool watching(struct device_watcher *w)
{
	bool running;

	pthread_mutex_lock(&w->lock);
	running = w->running;
	pthread_mutex_unlock(&w->lock);
	return running;
}

static void *watch(void *arg)
{
	struct device_watcher *w = arg;
	struct timespec pause = { 0, 50 * 1000 * 1000 };

	while (watching(w)) {
		w->look();
		nanosleep(&pause, NULL);
	}
	return NULL;
}

int device_watch_start(struct device_watcher *w)
{
	if (watching(w))
		return 0;
	w->running = true;
	if (pthread_create(&w->thread, NULL, watch, w) != 0) {
		w->running = false;
		return -1;
	}
	return 0;
}

void device_watch_stop(struct device_watcher *w)
{
	if (!watching(w))
		return;
	pthread_mutex_lock(&w->lock);
	w->running = false;
	pthread_mutex_unlock(&w->lock);
	pthread_join(w->thread, NULL);
}
