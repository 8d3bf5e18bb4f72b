package renvirex.sdk;

/**
 * Parameter type of the SDK's native updateimage; the app sets none of its fields.
 */
public class ImageInfo {
}
