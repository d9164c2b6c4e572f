/*
 * Turns note messages from a USB MIDI device into presses and releases of on-screen buttons.
 * inicializarWatchUSBMidi creates the inner MeuMidiDriver and opens it, and from then on the
 * library calls its callbacks. Note-on and note-off events are handed to the UI thread. There they
 * are mapped to a Botao, counted in numDedosPressionado and added to or removed from the keyboard
 * layout. Every other MIDI message is only logged.
 */
package com.obvavo.app.media.midi;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.obvavo.app.Botao;
import com.obvavo.app.util.Util;

import java.util.Arrays;
import java.util.HashMap;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.util.UsbMidiDriver;

public class GerenciadorMidiUSB {

    /**
     * Static, so one map is shared by every GerenciadorMidiUSB instance; inicializarWatchUSBMidi
     * runs its initializer each time before the driver is opened.
     */
    static HashMap<Integer, Botao> mapBaixariaRolandFreebassStradella = new HashMap<>();

    /**
     * Stays null until inicializarWatchUSBMidi runs; it is the only place that assigns it.
     */
    private UsbMidiDriver usbMidiDriver;

    /**
     * Per button, the number of note-ons minus note-offs received so far. It is read and written
     * only inside runnables posted to the UI thread, so updates do not interleave.
     */
    HashMap<Botao, Integer> numDedosPressionado = new HashMap<>();

    /**
     * Call this once the application object returned by Util.aa() exists, because the driver uses
     * it as its Context. The map initializer runs first, then the driver is built and opened, and
     * only after open() can device and note callbacks arrive.
     */
    public void inicializarWatchUSBMidi() {
        Util.log("inicializarWatchUSBMidi()");
        inicializarMapRolandFreebassStradella();

        // MeuMidiDriver is a non-static inner class, so it needs this outer instance and can reach
        // numDedosPressionado directly.
        usbMidiDriver = new MeuMidiDriver(Util.aa());

        usbMidiDriver.open(); // open devices
    }

    private static void inicializarMapRolandFreebassStradella() {

    }

    /**
     * Receives the callbacks of the kshoji UsbMidiDriver. Only note-on and note-off change
     * application state; the other overrides log their arguments.
     */
    public class MeuMidiDriver extends UsbMidiDriver {
        protected MeuMidiDriver(Context context) {
            super(context);
        }

        @Override
        public void onDeviceAttached(UsbDevice usbDevice) {
        }

        @Override
        public void onDeviceDetached(UsbDevice usbDevice) {
        }

        @Override
        public void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice) {
            Util.log("onMidiInputDeviceAttached() midiInputDevice: " + midiInputDevice);
        }

        @Override
        public void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice) {
            Util.log("onMidiOutputDeviceAttached() midiOutputDevice: " + midiOutputDevice);
        }

        @Override
        public void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice) {
            Util.log("onMidiInputDeviceDetached() midiInputDevice: " + midiInputDevice);
        }

        @Override
        public void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice) {
            Util.log("onMidiOutputDeviceDetached() midiOutputDevice: " + midiOutputDevice);
        }

        /**
         * Adds diff to the button's running count, starting from diff itself when the button has
         * no entry yet. For example, a note-on on a new button stores 1, a second note-on makes 2
         * and a note-off brings it back to 1. A note-off that arrives before any note-on stores
         * -1. The value is logged before and after the change.
         */
        void updateNumDedosPressionados (Botao b, int diff){

            Util.log("ANTES updateNumDedosPressionados() b: " + b.getNotaExibir() + ", diff: " + diff + ", numDedosPressionado.get(b): " + numDedosPressionado.get(b));

            if (numDedosPressionado.containsKey(b)) {
                numDedosPressionado.put(b, numDedosPressionado.get(b) + diff);
            } else {
                numDedosPressionado.put(b, diff);
            }

            Util.log("DEPOIS updateNumDedosPressionados() b: " + b.getNotaExibir() + ", diff: " + diff + ", numDedosPressionado.get(b): " + numDedosPressionado.get(b));

        }

        /**
         * Velocity is logged but not used; the press is always added with a pressure of 1f.
         */
        @Override
        public void onMidiNoteOn(MidiInputDevice sender, int cable, int channel, final int note, int velocity) {
            Util.log("onMidiNoteOn() cable: " + cable + ", channel: " + channel + ", note: " + note + ", velocity: " + velocity + ", sender: " + sender);

            // The layout and the count map are changed inside a UI-thread runnable rather than in
            // the driver callback. The parameter note is final so the anonymous Runnable can
            // capture it.
            Util.aa().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The condition tests the TECLADO constant itself, so it is true and the
                    // keyboard layout is the one queried. The button number is the MIDI note minus
                    // 40; for example, note 60 looks up button 20.
                    Botao b = (GravadorMidi.TipoTrack.TECLADO.isTeclado() ? Util.aa().teclado : Util.aa().baixaria).getLayoutConfiguration().getBotaoByNumero(note - 40);

                    updateNumDedosPressionados(b, 1);

                    // The touch is added through the keyboard's layout configuration whichever
                    // layout supplied b.
                    Util.aa().teclado.getLayoutConfiguration().adicionarToqueAoBotao(b, 1f, false, false, false);
                }
            });

        }

        /**
         * Mirrors onMidiNoteOff's partner: it looks up the same button with the same note - 40
         * offset, so a press and its release resolve to the same Botao and the count returns to
         * its earlier value.
         */
        @Override
        public void onMidiNoteOff(MidiInputDevice sender, int cable, int channel, final int note, int velocity) {
            Util.log("onMidiNoteOff() cable: " + cable + ", channel: " + channel + ", note: " + note + ", velocity: " + velocity + ", sender: " + sender);

            Util.aa().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Botao b = (GravadorMidi.TipoTrack.TECLADO.isTeclado() ? Util.aa().teclado : Util.aa().baixaria).getLayoutConfiguration().getBotaoByNumero(note - 40);

                    updateNumDedosPressionados(b, -1);

                    // Removes the touch that onMidiNoteOn added to this button, again through the
                    // keyboard layout.
                    Util.aa().teclado.getLayoutConfiguration().removerToqueNoBotao(b);
                }
            });

        }

        /**
         * This callback and every one after it only write their arguments to the log and change no
         * state.
         */
        @Override
        public void onMidiMiscellaneousFunctionCodes(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) {
            Util.log("onMidiMiscellaneousFunctionCodes() cable: " + cable + ", byte1: " + byte1 + ", byte2: " + byte2 + ", byte3: " + byte3 + ", sender: " + sender);

        }

        @Override
        public void onMidiCableEvents(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) {
            Util.log("onMidiCableEvents() cable: " + cable + ", byte1: " + byte1 + ", byte2: " + byte2 + ", byte3: " + byte3 + ", sender: " + sender);
        }

        @Override
        public void onMidiSystemCommonMessage(MidiInputDevice sender, int cable, byte[] bytes) {
            Util.log("onMidiSystemCommonMessage() cable: " + cable + ", bytes: " + Arrays.toString(bytes));
        }

        @Override
        public void onMidiSystemExclusive(MidiInputDevice sender, int cable, byte[] systemExclusive) {
            Util.log("onMidiSystemExclusive() cable: " + cable + ", systemExclusive: " + Arrays.toString(systemExclusive));
        }

        @Override
        public void onMidiPolyphonicAftertouch(MidiInputDevice sender, int cable, int channel, int note, int pressure) {
            Util.log("onMidiPolyphonicAftertouch() cable: " + cable + ", channel: " + channel + ", note: " + note + ", pressure: " + pressure + ", sender: " + sender);
        }

        @Override
        public void onMidiControlChange(MidiInputDevice sender, int cable, int channel, int function, int value) {
            Util.log("onMidiControlChange() cable: " + cable + ", channel: " + channel + ", function: " + function + ", value: " + value + ", sender: " + sender);
        }

        @Override
        public void onMidiProgramChange(MidiInputDevice sender, int cable, int channel, int program) {
            Util.log("onMidiProgramChange() cable: " + cable + ", channel: " + channel + ", program: " + program + ", sender: " + sender);

        }

        @Override
        public void onMidiChannelAftertouch(MidiInputDevice sender, int cable, int channel, int pressure) {
            Util.log("onMidiChannelAftertouch() cable: " + cable + ", channel: " + channel + ", pressure: " + pressure + ", sender: " + sender);
        }

        @Override
        public void onMidiPitchWheel(MidiInputDevice sender, int cable, int channel, int amount) {
            Util.log("onMidiPitchWheel() cable: " + cable + ", channel: " + channel + ", amount: " + amount + ", sender: " + sender);
        }

        @Override
        public void onMidiSingleByte(MidiInputDevice sender, int cable, int byte1) {
            Util.log("onMidiSingleByte() cable: " + cable + ", byte1: " + byte1 + ", sender: " + sender);
        }

        @Override
        public void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int cable, int timing) {
            Util.log("onMidiTimeCodeQuarterFrame() cable: " + cable + ", timing: " + timing + ", sender: " + sender);
        }

        @Override
        public void onMidiSongSelect(MidiInputDevice sender, int cable, int song) {
            Util.log("onMidiSongSelect() cable: " + cable + ", song: " + song + ", sender: " + sender);
        }

        @Override
        public void onMidiSongPositionPointer(MidiInputDevice sender, int cable, int position) {
            Util.log("onMidiSongPositionPointer() cable: " + cable + ", position: " + position + ", sender: " + sender);
        }

        @Override
        public void onMidiTuneRequest(MidiInputDevice sender, int cable) {
            Util.log("onMidiTuneRequest() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiTimingClock(MidiInputDevice sender, int cable) {
            Util.log("onMidiTimingClock() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiStart(MidiInputDevice sender, int cable) {
            Util.log("onMidiStart() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiContinue(MidiInputDevice sender, int cable) {
            Util.log("onMidiContinue() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiStop(MidiInputDevice sender, int cable) {
            Util.log("onMidiStop() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiActiveSensing(MidiInputDevice sender, int cable) {
            Util.log("onMidiActiveSensing() cable: " + cable + ", sender: " + sender);
        }

        @Override
        public void onMidiReset(MidiInputDevice sender, int cable) {
            Util.log("onMidiReset() cable: " + cable + ", sender: " + sender);
        }
    }

}
