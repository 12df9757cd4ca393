/*
 * Wraps a native decoder through JNI: decode and reset pass the stored native handle to native
 * methods, and finalize destroys that handle when the object is collected.
 */
package com.telviza.rdp.audio;

public class AdpcmDecoder {

    /**
     * Handle passed to every native call; the constructor sets it to 0.
     */
    private long nativeHandle;

    public AdpcmDecoder(int channels, int blockAlign) {
        nativeHandle = 0;
    }

    private native long nativeCreate(int channels, int blockAlign, byte[] extra, int offset, int length);

    private native void nativeDestroy(long handle);

    private native void nativeReset(long handle);

    private native void nativeDecode(
        long handle,
        byte[] pcmInData,
        int inDataOffset,
        int length,
        short[] pcmOutData,
        int outDataoffset,
        int[] outDataReturnLen);

    /**
     * Passes each argument through unchanged with the stored handle; the native method returns
     * void, so any output comes back only through the two arrays.
     */
    public void decode(byte[] pcmInData, int inDataOffset, int length, short[] pcmOutData, int outDataoffset, int[] outDataReturnLen) {
        nativeDecode(nativeHandle, pcmInData, inDataOffset, length, pcmOutData, outDataoffset, outDataReturnLen);
    }

    @Override
    protected void finalize() throws Throwable {
        nativeDestroy(nativeHandle);
        super.finalize();
    }

    public void reset() {
        nativeReset(nativeHandle);
    }
}
