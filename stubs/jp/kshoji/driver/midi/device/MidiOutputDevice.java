// Stand-in for the USB MIDI device driver jp.kshoji.driver.midi (USB-MIDI-Driver), written from
// this project's callers; not the library's code. No USB device is ever attached here.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;

/**
 * A USB MIDI device's output side.
 */
public class MidiOutputDevice {
    private final UsbDevice usbDevice;

    public MidiOutputDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public String toString() {
        return "MidiOutputDevice{" + (usbDevice == null ? "-" : usbDevice.getDeviceName()) + "}";
    }
}
