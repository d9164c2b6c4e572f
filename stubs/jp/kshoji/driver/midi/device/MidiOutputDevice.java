// Stand-in for the USB MIDI device driver jp.kshoji.driver.midi (USB-MIDI-Driver), written from
// this project's callers; not the library's code. No USB device is ever attached here.
package jp.kshoji.driver.midi.device;

/**
 * A USB MIDI device's output side. The stand-in never attaches a device, so none is ever
 * created.
 */
public class MidiOutputDevice {
}
