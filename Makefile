# Builds the device stand-ins (stubs/) and the JNI bridges (src/main/jni/) into $(OUT).
# Maven runs it in the compile phase with JAVA_HOME and OUT set.
JAVA_HOME ?= $(shell dirname $$(dirname $$(readlink -f $$(which javac))))
OUT ?= target/native
CFLAGS += -shared -fPIC -O2 -Wall -Wextra -Wno-unused-parameter -Wno-missing-field-initializers -Istubs -I$(JAVA_HOME)/include -I$(JAVA_HOME)/include/linux
LIBS = ivcp sdp vcil

all: $(foreach l,$(LIBS),$(OUT)/lib$(l).so $(OUT)/lib$(l)Jni.so)

$(OUT)/lib%.so: stubs/%.c stubs/%.h stubs/device.c stubs/device.h
	@mkdir -p $(OUT)
	$(CC) $(CFLAGS) -o $@ stubs/$*.c stubs/device.c -lpthread

$(OUT)/lib%Jni.so: src/main/jni/%_jni.c src/main/jni/jni_util.h stubs/%.h $(OUT)/lib%.so
	$(CC) $(CFLAGS) -o $@ $< -L$(OUT) -l$* -Wl,-rpath,'$$ORIGIN'

.PHONY: all
