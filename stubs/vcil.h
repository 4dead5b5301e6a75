/*
 * Stand-in for the VCIL vehicle bus interface and its C library: the C API that the JNI
 * bridge calls, named like the Java API. Every bus is a loopback held in memory. Result codes:
 * 0 success, VCIL_BAD_ARG for a bad argument.
 */
#ifndef VCIL_H
#define VCIL_H

#include <stdbool.h>
#include <stdint.h>

#define VCIL_BAD_ARG 268435457
/* A listen-only CAN channel refuses writes */
#define VCIL_WRITE_REFUSED 50331650
/* No room for another mask */
#define VCIL_MASK_FULL 50331651
/* The receive queue is empty */
#define VCIL_QUEUE_EMPTY 50331657

#define VCIL_CAN_CHANNELS 2
#define VCIL_MASKS 32
#define VCIL_J1939_DATA 1785
#define VCIL_J1708_DATA 21

/* The buses, as the receive events name them */
enum { VCIL_BUS_CAN, VCIL_BUS_J1939, VCIL_BUS_OBD2, VCIL_BUS_J1708, VCIL_BUS_J1587, VCIL_BUSES };

/* Called from the writing thread when bus receives a message. */
typedef void (*vcil_event_handler)(int bus);

struct vcil_can_message {
	uint8_t channel;
	uint32_t id;
	bool extended;
	uint8_t length;
	uint8_t data[8];
};

/* type 0: standard ids, 1: extended ids */
struct vcil_can_mask {
	uint8_t type;
	uint32_t id1, mask1, id2, mask2;
};

struct vcil_can_error_status {
	int tx_error_count, rx_error_count, bus_state;
};

struct vcil_j1939_message {
	uint8_t channel, priority, src, dst;
	uint32_t pgn;
	int length;
	uint8_t data[VCIL_J1939_DATA];
};

struct vcil_j1939_config {
	uint8_t address;
	uint64_t name;
};

struct vcil_obd2_message {
	uint8_t channel, mode, pid, length;
	uint32_t id;
	uint8_t data[8];
};

struct vcil_j1708_message {
	uint8_t mid, priority;
	int length;
	uint8_t data[VCIL_J1708_DATA];
};

struct vcil_j1587_message {
	uint8_t mid, priority;
	int pid, length;
	uint8_t data[VCIL_J1708_DATA];
};

int vcil_toggle_debug_log(bool status);
/* Opens the device on the serial port named port. */
int vcil_init(const char *port);
int vcil_deinit(void);
int vcil_get_version(char *version);
int vcil_set_mode(int can_port0, int can_port1, int j1708_port0);
int vcil_get_mode(int *can_port0, int *can_port1, int *j1708_port0);

/* Firmware; reset brings speeds, modes, masks and configs back to their power-on values and empties the queues. */
int vcil_firmware_get_version(char *version);
int vcil_firmware_reset(void);

/*
 * Each bus: read takes the oldest message received; write sends one, which the loopback
 * receives when it passes the bus's masks. The get_all_mask lists have room for VCIL_MASKS.
 */
int vcil_can_read(struct vcil_can_message *msg);
int vcil_can_write(const struct vcil_can_message *msg);
int vcil_can_set_speed(uint8_t channel, int speed);
int vcil_can_set_speed_listen_mode(uint8_t channel, int speed);
/* mode 0: normal, 1: listen only */
int vcil_can_get_speed(uint8_t channel, int *speed, int *mode);
int vcil_can_get_bus_error_status(uint8_t channel, struct vcil_can_error_status *status);
int vcil_can_set_mask(uint8_t channel, const struct vcil_can_mask *mask);
/* Fills the mask of mask->type. */
int vcil_can_get_mask(uint8_t channel, struct vcil_can_mask *mask);
int vcil_can_remove_mask(uint8_t channel, uint8_t type);
int vcil_can_reset_mask(uint8_t channel);
int vcil_can_set_event_handler(vcil_event_handler handler);
int vcil_can_unset_event_handler(void);

int vcil_j1939_read(struct vcil_j1939_message *msg);
int vcil_j1939_write(const struct vcil_j1939_message *msg);
int vcil_j1939_add_mask(uint8_t channel, int pgn);
int vcil_j1939_get_mask_number(uint8_t channel, int *number);
int vcil_j1939_get_all_mask(uint8_t channel, int *pgn_list);
int vcil_j1939_remove_mask(uint8_t channel, int pgn);
int vcil_j1939_remove_all_mask(uint8_t channel);
int vcil_j1939_set_config(uint8_t channel, const struct vcil_j1939_config *config);
int vcil_j1939_get_config(uint8_t channel, struct vcil_j1939_config *config);
int vcil_j1939_set_event_handler(vcil_event_handler handler);
int vcil_j1939_unset_event_handler(void);

int vcil_obd2_read(struct vcil_obd2_message *msg);
int vcil_obd2_write(const struct vcil_obd2_message *msg);
int vcil_obd2_add_mask(uint8_t channel, int pid);
int vcil_obd2_get_mask_number(uint8_t channel, int *number);
int vcil_obd2_get_all_mask(uint8_t channel, int *pid_list);
int vcil_obd2_remove_mask(uint8_t channel, int pid);
int vcil_obd2_remove_all_mask(uint8_t channel);
int vcil_obd2_set_event_handler(vcil_event_handler handler);
int vcil_obd2_unset_event_handler(void);

int vcil_j1708_read(struct vcil_j1708_message *msg);
int vcil_j1708_write(const struct vcil_j1708_message *msg);
int vcil_j1708_add_mask(uint8_t mid);
int vcil_j1708_get_mask_number(int *number);
int vcil_j1708_get_all_mask(uint8_t *mid_list);
int vcil_j1708_remove_mask(uint8_t mid);
int vcil_j1708_remove_all_mask(void);
int vcil_j1708_set_event_handler(vcil_event_handler handler);
int vcil_j1708_unset_event_handler(void);

int vcil_j1587_read(struct vcil_j1587_message *msg);
int vcil_j1587_write(const struct vcil_j1587_message *msg);
int vcil_j1587_add_mask(int pid);
int vcil_j1587_get_mask_number(int *number);
int vcil_j1587_get_all_mask(int *pid_list);
int vcil_j1587_remove_mask(int pid);
int vcil_j1587_remove_all_mask(void);
int vcil_j1587_set_event_handler(vcil_event_handler handler);
int vcil_j1587_unset_event_handler(void);

#endif
