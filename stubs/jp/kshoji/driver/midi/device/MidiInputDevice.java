// Stand-in for the USB MIDI device driver jp.kshoji.driver.midi (USB-MIDI-Driver), written from
// this project's callers; not the library's code. No USB device is ever attached here.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;

/**
 * A USB MIDI device's input side: the sender of the messages UsbMidiDriver reports.
 */
public class MidiInputDevice {
    private final UsbDevice usbDevice;

    public MidiInputDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public String toString() {
        return "MidiInputDevice{" + (usbDevice == null ? "-" : usbDevice.getDeviceName()) + "}";
    }
}
