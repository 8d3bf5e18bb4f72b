/*
 * Declares the Java side of the native library p2ptransdk as static native methods, which the
 * static initializer loads when the class is first initialized. Methods that return long hand back
 * handles that the caller passes as the first argument of related calls. For example, AVIOpen's
 * result goes to AVIAddVideo and AVIClose, and AECreate's result goes to AEEncode and AEDelete.
 * Java keeps no state linking these calls besides the load flag and the constants, so callers must
 * keep each handle themselves. If loading fails, the class still initializes, and each native call
 * then throws UnsatisfiedLinkError when it is first invoked.
 */
package renvirex.sdk;

/**
 * Every native method here binds to a C symbol built from the package, class and method name, e.g.
 * Java_renvirex_sdk_p2ptransdk_P2PSStart, so renaming any of them breaks linking only when that
 * method is first called. Adding an overload of an existing name would require the longer
 * signature-mangled symbol.
 */
public class p2ptransdk {
	/**
	 * The returned long is a handle that Java cannot check, so a stale or already deleted value
	 * passed back into any method here reaches native code as it is.
	 */
	public static native long P2PCreateClient(long fromP2PSession, int type, int timeout, int proxy, int multiSetting);
	public static native long P2PCreateReader();
	public static native long P2PSSessionGetClient(long handle);
	/**
	 * The caller's copy of the handle stays unchanged after deletion, and nothing in this class
	 * stops it from being passed to another call.
	 */
	public static native int P2PDeleteObject(long handle);
	public static native long P2PCreateSession(long handle, int checkMode, long obj, byte[] buf, int size, int timeout, int safeMode);
	public static native int P2PSStop();
	public static native long P2PSStart(int port);
	public static native int P2PGetReceiveRate();
	public static native long P2PCreateSearchSession(long clientHandle, String user);
	public static native int P2PSetSearchAddr(String ipAddr, int port);
	public static native int P2PStartSearchServer(String ip, int port);
	public static native int P2PStartSearchClient(long obj, int port);
	public static native int P2PClientSetAddr(long obj, int type, String localIP, int port);
	public static native int P2PClientSearch(long obj);
	public static native int P2PStopSearchServer();
	public static native int P2PStopSearchClient();
	public static native int P2PGetObjectType(long obj);
	/**
	 * The byte array and its length travel as separate arguments, so the length the caller gives,
	 * not the array's size, is what this signature tells the native side.
	 */
	public static native int P2PSClientSend(long obj, int cmd, int channel, byte[] cmdParam, int cmdParamLen);
	public static native int P2PSSessionSend(long obj, byte[] msg, int timeout);
	public static native int P2PSessionSend(long obj, byte[] msg, int timeout);
	public static native int P2PSessionCheck(long obj, int timeout);
	public static native int P2PSetLocalAddr(int type, String localip, int trytimes);
	public static native int P2PClientSetServerAddr(long obj, int type, String serverip, int serverport);
	public static native int P2PClientLogin(long obj, int type, String serverip, int serverport, int timeout, String username, String passwd, String extra, int optMode);
	public static native int P2PClientGetRemoteID(long obj, byte[] pubbuf, int timeout);
	public static native int P2PClientLogout(long obj);
	public static native int P2PClientScan(int timeout);
	public static native int P2PClientIsLogined(long obj);
	public static native int P2PClientReconnect(long obj, int timeout, int optMode);
	public static native int P2PSetYOffset(long handle1, int y4);

	public static native int P2PYUV2RGB(byte[] rgbbuf, int[] yuvbuf, int w, int h);

	// Default server as "ip-port"
	public final static String DEFAULTSERVER = "203.0.113.10-6000";
	/**
	 * As static final primitives and Strings with constant initializers, these values are inlined
	 * into any class that reads them at compile time. Changing one therefore needs those classes
	 * to be recompiled too.
	 */
	public final static int BUFFERSIZE_CMDIN = 200;
	public final static int BUFFERSIZE_CMDOUT = 200;
	public final static int BUFFERSIZE_SPEAKIN = 1;
	public final static int BUFFERSIZE_SPEAKOUT = 40;
	public final static int BUFFERSIZE_STREAMOUT = 1;	
	/**
	 * The int timeout parameters above take plain ints, so these constants only apply where a
	 * caller passes them explicitly.
	 */
	public final static int TIMEOUT_PUNCH = 6000;
	public final static int TIMEOUT_RELAY = 10000;


	public static native int P2PWakeup (int type, String server, int port, String id);
	public static native int P2PNATDetect ();
	public static native int P2PGetLive (int type, String server, int port, String id);
	public static native int P2PNATSetServerAddr (int type, String ip1, String ip2, int port, int port2);
	public static native int P2PNATSetLocalAddr (int type, String ip);
	public static native int P2PNATClientEnd ();
	public static native int P2PNATClientStart (long obj);
	public static native int P2PNATSetDetectParam (int param, int value);
	public static native int P2PNATSetType (int type);
	/**
	 * The frame handle returned here is what P2PReaderFreeFrame takes, so each frame obtained has
	 * a matching release call by name.
	 */
	public static native long P2PReaderGetFrame (long obj);
	public static native int P2PReaderFreeFrame (long frame);
	public static native int P2PDeleteFrameDecoder (long obj);
	public static native int P2PGetResultByteData (long obj, byte[] data, int size);
	public static native int P2PGetResultIntData (long obj, int[] data, int size);
	public static native int P2PReleaseResultData (long obj);
	public static native int P2PGetResultHeaderLength (long obj);
	public static native int P2PGetResultHeader (long obj, byte[] data, int size);
	public static native int P2PReaderGetSize (long obj);

    public static native int InitP2P(String buf);
    
    public static native int DeInitP2P();
     
    /**
     * The returned handle is the first argument of every other AVI method, ending with AVIClose.
     */
    public static native long AVIOpen(String strAVIFile);

    public static native int AVITell(long lAVIPlayer);

    public static native int AVISetImageSize(long lAVIPlayer, int nWidth, int nHeight);

    public static native int AVISetBitRate(long lAVIPlayer, int nBitRate);

    public static native int AVIAddVideo(long lAVIPlayer, int nStreamType, byte[] pinData, int nDatalen);

    public static native int AVIAddAudio(long lAVIPlayer, byte[] pinData, int nDatalen);

    public static native int AVIFlush(long lAVIPlayer);

    public static native int AVIClose( long lAVIPlayer);

    /**
     * Width and height are fixed at open time here, whereas the AVI path sets them afterwards
     * through AVISetImageSize.
     */
    public static native long MP4Open(String strMP4File, int nWidth, int nHeight);

	public static native int MP4SetFrameRate(long lMP4Player, int nFrameRate);

    public static native int MP4Tell(long lMP4Player);

    public static native int MP4AddFrame(long lMP4Player, byte[] pinData, int nDatalen);

    public static native int MP4Flush(long lMP4Player);

    public static native int MP4Close(long lMP4Player);

    public static native int InitFrameDecoderLib();

    public static native int DeInitFrameDecoderLib();

    public static native long P2PCreateFrameDecoder(int nWidth, int nHeight, int nMode);

    public static native int P2PFrameDecode(long lFrameDecoder, byte[] pinFrameData, int nFrameDataLen, int nMode);

	public static native int P2PFrameGetObject(long lFrameBuf);

	public static native int P2PFrameGetUserData(long lFrameBuf);

	public static native int P2PFrameGetLength(long lFrameBuf);

	public static native int P2PFrameGetData(long lFrameBuf, byte[] pOutBuf, int nBufLen);

	public static native int P2PFrameGetMsg(long lFrameBuf);

	/**
	 * The encoder handle feeds AEEncode, which gets both an input and an output array from the
	 * caller, so the caller allocates the output space.
	 */
	public static native long AECreate(int nSampleRate, int nChannels);

	public static native int AEDelete(long lEncoder);

	public static native int AEEncode(long lEncoder, byte[] pinData, byte[] pOutData, int nDatalen);

	public static native int Encrypt(String strKey, byte[] pData);

	public static native int Decrypt(String strKey, byte[] pData);

	/**
	 * The IP set is walked with IPSetGetFirst and then repeated IPSetGetNext calls into a caller
	 * buffer, and is handed back with ReleaseIPSet.
	 */
	public static native long GetIPSet();

	public static native int IPSetGetCount(long lIPSet);

	public static native int IPSetGetFirst(long lIPSet, byte[] pOutBuf, int nBufLen);

	public static native int IPSetGetNext(long lIPSet, byte[] pOutBuf, int nBufLen);

	public static native int ReleaseIPSet(long lIPSet);

	/**
	 * A Java method can return only one int, so the converted values come back through the int
	 * array the caller supplies.
	 */
	public static native int HL2Time(int nHigh, int nLow, int[] pOutTime);

	public static native int Time2HL(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nMillis, int[] pOutHL);

	/**
	 * The lock lives behind a native handle, not a Java monitor, so synchronized blocks do not
	 * interact with it. Each PLLock needs its own PLUnLock on every path, including exceptions.
	 */
	public static native long PLCreate();

	public static native int PLDelete(long lLock);

	public static native int PLLock(long lLock);

	public static native int PLUnLock(long lLock);

	public static native long create(int nType);

	public static native int delete(long lHandle);

	public static native int drawframe(int nX, int nY, int nWidth, int nHeight);

	public static native int drawimage(long lHandle, int nTexture);

	public static native int enablemask(long lHandle, int nEnable);

	/**
	 * VariableInfo and ImageInfo objects are handed to native code as they are, so their field
	 * layout is part of the binding just as the method names are.
	 */
	public static native int getvariables(long lHandle, VariableInfo info);

	public static native int init(int nMode);

	public static native int release();

	public static native int setcamera(long lHandle, float x, float y, float z);

	public static native int setmask(long lHandle, float left, float top, float right, float bottom);

	public static native int setview(long lHandle, float left, float top, float right, float bottom);

	public static native int setviewangle(long lHandle, float angle);

	public static native int setwin(long lHandle, int nX, int nY, int nWidth, int nHeight, float scale);

	public static native int snapshot(int nX, int nY, int nWidth, int nHeight, byte[] pOutBuf);

	public static native int updateimage(ImageInfo info, byte[] pinData);

    /**
     * Holds 1 after a successful load and 0 after a failed one. Because it is private and written
     * only in the initializer, it reflects the single load attempt made per class loader.
     */
    private static int m_bLoaded;

    static {
        try {
            // The name is mapped by System.mapLibraryName to the platform file name, for example
            // libp2ptransdk.so on Linux, and searched on java.library.path.
            System.loadLibrary("p2ptransdk");
            m_bLoaded = 1;
        } catch (UnsatisfiedLinkError e) {
            // The trace goes to standard output, not standard error, so it shows up wherever the
            // process's stdout is routed.
            e.printStackTrace(System.out);
            m_bLoaded = 0;
        }
    }
}
