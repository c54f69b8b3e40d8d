// Stand-in for EasyProtector's emulator callback (com.lahm.library.EmulatorCheckCallback): told what
// the emulator check looked at.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
