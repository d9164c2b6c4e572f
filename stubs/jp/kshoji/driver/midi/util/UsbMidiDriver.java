// Stand-in for the USB MIDI device driver jp.kshoji.driver.midi (USB-MIDI-Driver), written from
// this project's callers; not the library's code. No USB device is ever attached here.
package jp.kshoji.driver.midi.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

/**
 * Driver that reports USB MIDI devices coming and going, and every MIDI message they send, to the
 * callbacks below (cable is the USB MIDI virtual cable, 0..15; channel is 0..15). In this
 * stand-in no device is ever attached, so after open() no callback is called.
 */
public abstract class UsbMidiDriver {

    public UsbMidiDriver(Context context) {
    }

    /**
     * Starts watching for devices; with no USB MIDI device on this host, none is ever reported.
     */
    public void open() {
    }

    public abstract void onDeviceAttached(UsbDevice usbDevice);

    public abstract void onDeviceDetached(UsbDevice usbDevice);

    public abstract void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice);

    public abstract void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice);

    public abstract void onMidiNoteOn(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiNoteOff(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiMiscellaneousFunctionCodes(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiCableEvents(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiSystemCommonMessage(MidiInputDevice sender, int cable, byte[] bytes);

    public abstract void onMidiSystemExclusive(MidiInputDevice sender, int cable, byte[] systemExclusive);

    public abstract void onMidiPolyphonicAftertouch(MidiInputDevice sender, int cable, int channel, int note, int pressure);

    public abstract void onMidiControlChange(MidiInputDevice sender, int cable, int channel, int function, int value);

    public abstract void onMidiProgramChange(MidiInputDevice sender, int cable, int channel, int program);

    public abstract void onMidiChannelAftertouch(MidiInputDevice sender, int cable, int channel, int pressure);

    public abstract void onMidiPitchWheel(MidiInputDevice sender, int cable, int channel, int amount);

    public abstract void onMidiSingleByte(MidiInputDevice sender, int cable, int byte1);

    public abstract void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int cable, int timing);

    public abstract void onMidiSongSelect(MidiInputDevice sender, int cable, int song);

    public abstract void onMidiSongPositionPointer(MidiInputDevice sender, int cable, int position);

    public abstract void onMidiTuneRequest(MidiInputDevice sender, int cable);

    public abstract void onMidiTimingClock(MidiInputDevice sender, int cable);

    public abstract void onMidiStart(MidiInputDevice sender, int cable);

    public abstract void onMidiContinue(MidiInputDevice sender, int cable);

    public abstract void onMidiStop(MidiInputDevice sender, int cable);

    public abstract void onMidiActiveSensing(MidiInputDevice sender, int cable);

    public abstract void onMidiReset(MidiInputDevice sender, int cable);
}
