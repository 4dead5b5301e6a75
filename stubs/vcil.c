/*
 * Stand-in for the VCIL vehicle bus interface and its C library (see vcil.h). Every bus is a
 * loopback: a message written is queued to be read on the same bus when it passes the bus's
 * masks, and raises the bus's receive event from the writing thread.
 */
#include <stdio.h>
#include <string.h>

#include "device.h"
#include "vcil.h"

#define QUEUE_SIZE 64
#define CAN_MASK_TYPES 2
#define CHANNEL_OK(c) ((c) < VCIL_CAN_CHANNELS)

/* Mask keys (PGNs, PIDs, MIDs); with none, every message passes */
struct keys {
	int count;
	int key[VCIL_MASKS];
};

struct can_mask {
	bool set;
	struct vcil_can_mask mask;
};

/* What firmware_reset brings back to its power-on values */
struct state {
	int modes[3];
	int can_speed[VCIL_CAN_CHANNELS];
	bool can_listen_only[VCIL_CAN_CHANNELS];
	struct can_mask can_masks[VCIL_CAN_CHANNELS][CAN_MASK_TYPES];
	struct keys j1939_masks[VCIL_CAN_CHANNELS], obd2_masks[VCIL_CAN_CHANNELS], j1708_masks, j1587_masks;
	struct vcil_j1939_config j1939_config[VCIL_CAN_CHANNELS];
};

static const struct state power_on = { .can_speed = { 500000, 500000 } };
static struct state st = { .can_speed = { 500000, 500000 } };

/* The receive queues, oldest first; when full, the oldest message drops */
static struct vcil_can_message can_queue[QUEUE_SIZE];
static struct vcil_j1939_message j1939_queue[QUEUE_SIZE];
static struct vcil_obd2_message obd2_queue[QUEUE_SIZE];
static struct vcil_j1708_message j1708_queue[QUEUE_SIZE];
static struct vcil_j1587_message j1587_queue[QUEUE_SIZE];

static struct queue {
	void *items;
	size_t size;
	int head, count;
} queues[VCIL_BUSES] = {
	{ can_queue, sizeof can_queue[0] }, { j1939_queue, sizeof j1939_queue[0] },
	{ obd2_queue, sizeof obd2_queue[0] }, { j1708_queue, sizeof j1708_queue[0] },
	{ j1587_queue, sizeof j1587_queue[0] },
};

static vcil_event_handler handlers[VCIL_BUSES];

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

int vcil_set_mode(int can_port0, int can_port1, int j1708_port0)
{
	st.modes[0] = can_port0;
	st.modes[1] = can_port1;
	st.modes[2] = j1708_port0;
	return 0;
}

int vcil_get_mode(int *can_port0, int *can_port1, int *j1708_port0)
{
	if (!can_port0 || !can_port1 || !j1708_port0)
		return VCIL_BAD_ARG;
	*can_port0 = st.modes[0];
	*can_port1 = st.modes[1];
	*j1708_port0 = st.modes[2];
	return 0;
}

int vcil_firmware_get_version(char *version)
{
	strcpy(version, "FW 3.1.0");
	return 0;
}

int vcil_firmware_reset(void)
{
	int bus;

	st = power_on;
	for (bus = 0; bus < VCIL_BUSES; bus++)
		queues[bus].count = 0;
	return 0;
}

/* Queues msg on bus and raises the bus's receive event */
static int receive(int bus, const void *msg)
{
	struct queue *q = &queues[bus];

	if (q->count == QUEUE_SIZE) {
		q->head = (q->head + 1) % QUEUE_SIZE;
		q->count--;
	}
	memcpy((char *)q->items + (size_t)((q->head + q->count) % QUEUE_SIZE) * q->size, msg, q->size);
	q->count++;
	if (handlers[bus]) {
		if (debug)
			fprintf(stderr, "vcil: bus %d received a message\n", bus);
		handlers[bus](bus);
	}
	return 0;
}

static int take(int bus, void *msg)
{
	struct queue *q = &queues[bus];

	if (!msg)
		return VCIL_BAD_ARG;
	if (!q->count)
		return VCIL_QUEUE_EMPTY;
	memcpy(msg, (char *)q->items + (size_t)q->head * q->size, q->size);
	q->head = (q->head + 1) % QUEUE_SIZE;
	q->count--;
	return 0;
}

static int set_handler(int bus, vcil_event_handler handler)
{
	if (!handler)
		return VCIL_BAD_ARG;
	handlers[bus] = handler;
	return 0;
}

static int unset_handler(int bus)
{
	handlers[bus] = NULL;
	return 0;
}

/* read and set/unset_event_handler of a bus */
#define BUS(name, bus, type) \
	int vcil_##name##_read(struct type *msg) { return take(bus, msg); } \
	int vcil_##name##_set_event_handler(vcil_event_handler handler) { return set_handler(bus, handler); } \
	int vcil_##name##_unset_event_handler(void) { return unset_handler(bus); }

BUS(can, VCIL_BUS_CAN, vcil_can_message)
BUS(j1939, VCIL_BUS_J1939, vcil_j1939_message)
BUS(obd2, VCIL_BUS_OBD2, vcil_obd2_message)
BUS(j1708, VCIL_BUS_J1708, vcil_j1708_message)
BUS(j1587, VCIL_BUS_J1587, vcil_j1587_message)

/* Mask keys; a null list is a channel the device lacks */
static bool keys_pass(const struct keys *k, int key)
{
	int i;

	for (i = 0; i < k->count; i++)
		if (k->key[i] == key)
			return true;
	return k->count == 0;
}

static int keys_add(struct keys *k, int key)
{
	if (!k)
		return VCIL_BAD_ARG;
	if (k->count && keys_pass(k, key))
		return 0;
	if (k->count == VCIL_MASKS)
		return VCIL_MASK_FULL;
	k->key[k->count++] = key;
	return 0;
}

static int keys_number(const struct keys *k, int *number)
{
	if (!k || !number)
		return VCIL_BAD_ARG;
	*number = k->count;
	return 0;
}

static int keys_all(const struct keys *k, int *list)
{
	if (!k || !list)
		return VCIL_BAD_ARG;
	memcpy(list, k->key, sizeof k->key[0] * k->count);
	return 0;
}

static int keys_remove(struct keys *k, int key)
{
	int i;

	for (i = 0; k && i < k->count; i++) {
		if (k->key[i] == key) {
			memmove(k->key + i, k->key + i + 1, sizeof k->key[0] * (--k->count - i));
			return 0;
		}
	}
	return VCIL_BAD_ARG;
}

static int keys_clear(struct keys *k)
{
	if (!k)
		return VCIL_BAD_ARG;
	k->count = 0;
	return 0;
}

/* The mask natives of a bus whose masks are per channel */
#define CHANNEL_MASKS(name, masks) \
	static struct keys *name##_keys(uint8_t channel) { return CHANNEL_OK(channel) ? &st.masks[channel] : NULL; } \
	int vcil_##name##_add_mask(uint8_t channel, int key) { return keys_add(name##_keys(channel), key); } \
	int vcil_##name##_get_mask_number(uint8_t channel, int *number) { return keys_number(name##_keys(channel), number); } \
	int vcil_##name##_get_all_mask(uint8_t channel, int *list) { return keys_all(name##_keys(channel), list); } \
	int vcil_##name##_remove_mask(uint8_t channel, int key) { return keys_remove(name##_keys(channel), key); } \
	int vcil_##name##_remove_all_mask(uint8_t channel) { return keys_clear(name##_keys(channel)); }

CHANNEL_MASKS(j1939, j1939_masks)
CHANNEL_MASKS(obd2, obd2_masks)

/* CAN */
static bool can_mask_pass(const struct can_mask *m, uint32_t id)
{
	return !m->set || (id & m->mask.mask1) == (m->mask.id1 & m->mask.mask1) ||
		(id & m->mask.mask2) == (m->mask.id2 & m->mask.mask2);
}

int vcil_can_write(const struct vcil_can_message *msg)
{
	if (!msg || !CHANNEL_OK(msg->channel) || msg->length > 8)
		return VCIL_BAD_ARG;
	if (st.can_listen_only[msg->channel])
		return VCIL_WRITE_REFUSED;
	if (!can_mask_pass(&st.can_masks[msg->channel][msg->extended], msg->id))
		return 0;
	return receive(VCIL_BUS_CAN, msg);
}

static int set_speed(uint8_t channel, int speed, bool listen_only)
{
	if (!CHANNEL_OK(channel) || speed <= 0)
		return VCIL_BAD_ARG;
	st.can_speed[channel] = speed;
	st.can_listen_only[channel] = listen_only;
	return 0;
}

int vcil_can_set_speed(uint8_t channel, int speed)
{
	return set_speed(channel, speed, false);
}

int vcil_can_set_speed_listen_mode(uint8_t channel, int speed)
{
	return set_speed(channel, speed, true);
}

int vcil_can_get_speed(uint8_t channel, int *speed, int *mode)
{
	if (!CHANNEL_OK(channel) || !speed || !mode)
		return VCIL_BAD_ARG;
	*speed = st.can_speed[channel];
	*mode = st.can_listen_only[channel];
	return 0;
}

int vcil_can_get_bus_error_status(uint8_t channel, struct vcil_can_error_status *status)
{
	char name[16];
	double v[3];

	if (!CHANNEL_OK(channel) || !status)
		return VCIL_BAD_ARG;
	snprintf(name, sizeof name, "can%d_error", channel);
	device_inputs(name, v, 3);
	*status = (struct vcil_can_error_status){ (int)v[0], (int)v[1], (int)v[2] };
	return 0;
}

int vcil_can_set_mask(uint8_t channel, const struct vcil_can_mask *mask)
{
	if (!CHANNEL_OK(channel) || !mask || mask->type >= CAN_MASK_TYPES)
		return VCIL_BAD_ARG;
	st.can_masks[channel][mask->type] = (struct can_mask){ true, *mask };
	return 0;
}

int vcil_can_get_mask(uint8_t channel, struct vcil_can_mask *mask)
{
	if (!CHANNEL_OK(channel) || !mask || mask->type >= CAN_MASK_TYPES)
		return VCIL_BAD_ARG;
	*mask = st.can_masks[channel][mask->type].mask;
	return 0;
}

int vcil_can_remove_mask(uint8_t channel, uint8_t type)
{
	if (!CHANNEL_OK(channel) || type >= CAN_MASK_TYPES)
		return VCIL_BAD_ARG;
	st.can_masks[channel][type] = (struct can_mask){ false, { type } };
	return 0;
}

int vcil_can_reset_mask(uint8_t channel)
{
	if (!CHANNEL_OK(channel))
		return VCIL_BAD_ARG;
	vcil_can_remove_mask(channel, 0);
	return vcil_can_remove_mask(channel, 1);
}

/* J1939 */
int vcil_j1939_write(const struct vcil_j1939_message *msg)
{
	if (!msg || !CHANNEL_OK(msg->channel) || msg->length < 0 || msg->length > VCIL_J1939_DATA)
		return VCIL_BAD_ARG;
	return keys_pass(&st.j1939_masks[msg->channel], (int)msg->pgn) ? receive(VCIL_BUS_J1939, msg) : 0;
}

int vcil_j1939_set_config(uint8_t channel, const struct vcil_j1939_config *config)
{
	if (!CHANNEL_OK(channel) || !config)
		return VCIL_BAD_ARG;
	st.j1939_config[channel] = *config;
	return 0;
}

int vcil_j1939_get_config(uint8_t channel, struct vcil_j1939_config *config)
{
	if (!CHANNEL_OK(channel) || !config)
		return VCIL_BAD_ARG;
	*config = st.j1939_config[channel];
	return 0;
}

/* OBD2 */
int vcil_obd2_write(const struct vcil_obd2_message *msg)
{
	if (!msg || !CHANNEL_OK(msg->channel) || msg->length > 8)
		return VCIL_BAD_ARG;
	return keys_pass(&st.obd2_masks[msg->channel], msg->pid) ? receive(VCIL_BUS_OBD2, msg) : 0;
}

/* J1708 and J1587 share the one J1708 port */
int vcil_j1708_write(const struct vcil_j1708_message *msg)
{
	if (!msg || msg->length < 0 || msg->length > VCIL_J1708_DATA)
		return VCIL_BAD_ARG;
	return keys_pass(&st.j1708_masks, msg->mid) ? receive(VCIL_BUS_J1708, msg) : 0;
}

int vcil_j1708_add_mask(uint8_t mid)
{
	return keys_add(&st.j1708_masks, mid);
}

int vcil_j1708_get_mask_number(int *number)
{
	return keys_number(&st.j1708_masks, number);
}

int vcil_j1708_get_all_mask(uint8_t *mid_list)
{
	int i;

	if (!mid_list)
		return VCIL_BAD_ARG;
	for (i = 0; i < st.j1708_masks.count; i++)
		mid_list[i] = (uint8_t)st.j1708_masks.key[i];
	return 0;
}

int vcil_j1708_remove_mask(uint8_t mid)
{
	return keys_remove(&st.j1708_masks, mid);
}

int vcil_j1708_remove_all_mask(void)
{
	return keys_clear(&st.j1708_masks);
}

int vcil_j1587_write(const struct vcil_j1587_message *msg)
{
	if (!msg || msg->length < 0 || msg->length > VCIL_J1708_DATA)
		return VCIL_BAD_ARG;
	return keys_pass(&st.j1587_masks, msg->pid) ? receive(VCIL_BUS_J1587, msg) : 0;
}

int vcil_j1587_add_mask(int pid)
{
	return keys_add(&st.j1587_masks, pid);
}

int vcil_j1587_get_mask_number(int *number)
{
	return keys_number(&st.j1587_masks, number);
}

int vcil_j1587_get_all_mask(int *pid_list)
{
	return keys_all(&st.j1587_masks, pid_list);
}

int vcil_j1587_remove_mask(int pid)
{
	return keys_remove(&st.j1587_masks, pid);
}

int vcil_j1587_remove_all_mask(void)
{
	return keys_clear(&st.j1587_masks);
}
