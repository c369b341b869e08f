package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.dvb.media.VideoTransformationPlatform;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;

/**
 * Native support of scaling/positioning of the video plane.
 * 
 * @see org.dvb.media.BackgroundVideoFocusControl
 */
public class BackgroundVideoPresentationControlImpl extends GenericControl
                implements BackgroundVideoPresentationControl {
    /**
     * getClass() makes subclasses log under their own class name.
     */
    private final String ENTNAME = getClass().getName();

    /**
     * Constructor.
     * 
     * @param player . The handler for the media player.
     */
    public BackgroundVideoPresentationControlImpl(Handler player) {
        super(player);
    }

    protected native int nativeSetClipRectangle(int x, int y, int width, int height);

    protected native int nativeCheckClipRectangle(int x, int y, int width, int height, int[] result);

    protected native int nativeGetClipRectangle(int[] result);

    protected native int nativeSetDestinationRectangle(int x, int y, int width, int height);

    protected native int nativeCheckDestinationRectangle(int x, int y, int width, int height, int[] result);

    protected native int nativeGetDestinationRectangle(int[] result);

    protected native int nativeGetSourceSize(int[] result);

    protected native int nativeGetOutputResolution(int[] result);

    protected native boolean nativeSupportsClipping();

    protected native int nativeSupportsArbitraryHorizontalScaling(float[] result);

    protected native int nativeSupportsArbitraryVerticalScaling(float[] result);

    protected native int nativeGetNrOfScalingFactors(int[] result);

    protected native int nativeGetHorizontalScalingFactors(float[] inBuffer, int inBufferSize, int[] result);

    protected native int nativeGetVerticalScalingFactors(float[] inBuffer, int inBufferSize, int[] result);

    protected native byte nativeGetPositioningCapability();

    protected native int nativeSetPanAndScanMode();

    protected native int nativeSetPlatformManagedMode();

    protected native int nativeGetAspectRatio();

    /**
     * Sets the VideoTransformation for the current stream.
     * 
     * @param vt VideoTransformation (scaling) class descriptor.
     * @return true if the scaling parameters were set correctly, false otherwise.
     */
    public boolean setVideoTransformation(VideoTransformation vt) // NOSONAR (setVideoTransformation)
    {
        Log.debug(ENTNAME, "entering BackgroundVideoPresentationControlImpl.setVideoTransformation() : " + vt);

        if (null == vt) {
            return false;
        }

        // Disallow scaling when secondary video is present
        if (MediaNativeLayer.isSecondaryVideoPresent()) {
            Log.error(ENTNAME, "Scaling is not allowed when secondary video is present");
            return false;
        }

        Log.debug(ENTNAME, "setVideoTransformation(): isPanAndScan=" + vt.isPanAndScan());

        // Pan-and-scan wins over the platform-managed flag. Both modes return straight after their
        // native call and skip the clip and destination steps.
        if (vt.isPanAndScan()) {
            return nativeSetPanAndScanMode() == 0;
        } else {
            if (vt instanceof VideoTransformationPlatform) {
                VideoTransformationPlatform vtp = (VideoTransformationPlatform) vt;

                Log.debug(ENTNAME, "setVideoTransformation(): isPlatformManaged=" + vtp.isPlatformManaged());

                if (vtp.isPlatformManaged())
                {
                    return nativeSetPlatformManagedMode() == 0;
                }
            }

            Rectangle rect = vt.getClipRegion();

            if (null != rect) {

                Log.debug(ENTNAME, "setVideoTransformation(): setting clip rectangle, x=" + rect.x + ", y=" + rect.y + ", w="
                                + rect.width + ", h=" + rect.height);

                // The clip is set before the destination. A failed clip returns false with the
                // destination untouched. A later destination failure leaves the new clip in place.
                int error = nativeSetClipRectangle(rect.x, rect.y, rect.width, rect.height);

                if (error != 0) {
                    Log.error(ENTNAME, "Native failed to clip Rectangle, x=" + rect.x + ", y=" + rect.y + ", w=" + rect.width + ", h=" + rect.height);
                    return false;
                }
            } else {
                Log.debug(ENTNAME, "rect is null, clipping is disabled.");
            }

            int[] inputResolution = new int[2];
            int error = nativeGetSourceSize(inputResolution);
            if (error != 0) {
                Log.error(ENTNAME, "Native failed to get the input resolution.");
                return false;
            }

            HScreenPoint pos = vt.getVideoPosition();

            int xPos = 0;
            int yPos = 0;
            if (null != pos) {
                // The position is normalised to the source size, so with a 1920x1080 source a
                // position of (0.5, 0.25) gives xPos 960 and yPos 270. A null position leaves the
                // destination at (0, 0).
                xPos = trunc(pos.x * inputResolution[0]);
                yPos = trunc(pos.y * inputResolution[1]);
            }

            float[] scaling = vt.getScalingFactors();
            int xSize = 0;
            int ySize = 0;
            if (null != scaling) {
                // Scaling applies to the clip width and height when a clip was given, otherwise to
                // the full source size. A 960-wide clip scaled by 0.5 gives 480. With no scaling
                // factors, a 0x0 size reaches the native layer.
                if (rect != null) {
                    xSize = trunc(rect.width * scaling[0]);
                    ySize = trunc(rect.height * scaling[1]);
                } else {
                    xSize = trunc(inputResolution[0] * scaling[0]);
                    ySize = trunc(inputResolution[1] * scaling[1]);
                }
            }

            error = nativeSetDestinationRectangle(xPos, yPos, xSize, ySize);

            if (error != 0) {
                Log.error(ENTNAME, "Native failed to scale Rectangle");
                return false;
            }
        }

        Log.debug(ENTNAME, "Leaving setVideoTransformation()");
        return true;
    }

    /**
     * Get the current initial VideoTransformation (scaling) descriptor.
     * 
     * @return the current initial VideoTransformation (scaling) descriptor, null if unsuccessful.
     */
    public VideoTransformation getVideoTransformation() {
        int[] clipRectArray = new int[4];
        int error = nativeGetClipRectangle(clipRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
            return null;
        }
        int[] destRectArray = new int[4];
        error = nativeGetDestinationRectangle(destRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get scaling parameters");
            return null;
        }

        int[] inputResolution = new int[2];
        error = nativeGetSourceSize(inputResolution);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get the input resolution.");
            return null;
        }

        Rectangle rect = new Rectangle(clipRectArray[0], clipRectArray[1], clipRectArray[2], clipRectArray[3]);

        // The position is the destination origin normalised to the source size. The scaling
        // factors are the destination size divided by the clip size, as setVideoTransformation
        // applies them.
        float xNorm = (float) destRectArray[0] / inputResolution[0];
        float yNorm = (float) destRectArray[1] / inputResolution[1];
        HScreenPoint pos = new HScreenPoint(xNorm, yNorm);

        return new VideoTransformation(rect, (float) destRectArray[2] / clipRectArray[2],
                        (float) destRectArray[3] / clipRectArray[3], pos);
    }

    /**
     * Gets the supported transformations that are closest to the transformation that is passed in.
     * 
     * @param vt The transformation for which we want the closest match
     * @return The closest match, or null if none.
     */
    public VideoTransformation getClosestMatch(VideoTransformation vt) // NOSONAR
    // (getClosestMatch)
    {
        int[] inputResolution = new int[2];
        int error = nativeGetSourceSize(inputResolution);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get the input resolution.");
            return null;
        }

        HScreenPoint pos = vt.getVideoPosition();

        int xPos = 0;
        int yPos = 0;

        Rectangle rect = vt.getClipRegion();
        // Without a clip region, the clip defaults to the full source size. Because this rect is
        // never null, the branch below always takes the clip-based size.
        if (rect == null) {
            rect = new Rectangle(0, 0, inputResolution[0], inputResolution[1]);
        }

        if (null != pos) {
            xPos = trunc(pos.x * inputResolution[0]);
            yPos = trunc(pos.y * inputResolution[1]);
        }

        float[] scaling = vt.getScalingFactors();
        int xSize = 0;
        int ySize = 0;
        if (null != scaling) {
            if (rect != null) {
                xSize = trunc(rect.width * scaling[0]);
                ySize = trunc(rect.height * scaling[1]);
            } else {
                xSize = trunc(inputResolution[0] * scaling[0]);
                ySize = trunc(inputResolution[1] * scaling[1]);
            }
        }

        int[] clipRectArray = new int[4];
        // The result is built from the values the native check calls write into the arrays, not
        // from the requested rectangle. It may therefore differ from vt.
        error = nativeCheckClipRectangle(rect.x, rect.y, rect.width, rect.height, clipRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
            return null;
        }
        int[] destRectArray = new int[4];
        error = nativeCheckDestinationRectangle(xPos, yPos, xSize, ySize, destRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get scaling parameters");
            return null;
        }

        // As getVideoTransformation: the position is the destination origin, the scaling factors
        // the destination size over the clip size.
        rect = new Rectangle(clipRectArray[0], clipRectArray[1], clipRectArray[2], clipRectArray[3]);
        float xNorm = (float) destRectArray[0] / inputResolution[0];
        float yNorm = (float) destRectArray[1] / inputResolution[1];
        pos = new HScreenPoint(xNorm, yNorm);

        return new VideoTransformation(rect, (float) destRectArray[2] / clipRectArray[2], (float) destRectArray[3]
                        / clipRectArray[3], pos);
    }

    /**
     * Gets the input resolution.
     * 
     * @return The input resolution.
     */
    public Dimension getInputVideoSize() {
        int[] inputResolution = new int[2];
        int error = nativeGetSourceSize(inputResolution);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get input video size");
            return null;
        }
        return new Dimension(inputResolution[0], inputResolution[1]);
    }

    /**
     * The width and height of the destination rectangle.
     * 
     * @return The width and height of the destination rectangle.
     */
    public Dimension getVideoSize() {
        int[] destRectArray = new int[4];
        int error = nativeGetDestinationRectangle(destRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
            return null;
        }
        return new Dimension(destRectArray[2], destRectArray[3]);
    }

    /**
     * Return the active video area. Area is normalized with respect to the size of the video frame. This activeVideoArea * Dimension
     * video area (as returned by ) gives the active video area, compensating for pan scan. However, this area does not have to be within
     * the actual video display area.
     * 
     * @return The active video area, or null if this cannot be obtained.
     */
    public HScreenRectangle getActiveVideoArea() {
        // The active area is the same value as the total area.
        return getTotalVideoArea();
    }

    /**
     * Return the active video area. Area is normalized with respect to the size of the video frame. This activeVideoAreaOnScreen *
     * Dimension video area (as returned by ) gives the active video area, compensating for pan scan. This is forced to be within the
     * actual video display area.
     * 
     * @return The active video area on screen, or null if this cannot be obtained.
     */
    public HScreenRectangle getActiveVideoAreaOnScreen() {
        return getTotalVideoAreaOnScreen();
    }

    /**
     * Return the total video area. Area is normalized with respect to the size of the video frame. This activeVideoArea * Dimension video
     * area (as returned by ) gives the active video area, compensating for pan scan. Even if the video is panned outside of the video
     * frame, the active video area will not restrict to the video area itself.
     * 
     * @return The active video area, or null if this cannot be obtained.
     */
    public HScreenRectangle getTotalVideoArea() {
        float xNorm, yNorm, wNorm, hNorm;
        int[] inputResolution = new int[2];
        int[] outputResolution = new int[2];
        int[] clipRectArray = new int[4];
        int[] destRectArray = new int[4];
        int error;

        float aspectRatioScale = 1f;
        float horizontalScale = 1f;
        float verticalScale = 1f;
        error = nativeGetSourceSize(inputResolution);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get input video size");
            return null;
        }

        // Only 720x480 and 720x576 sources get a correction. Any other size, or any other ratio
        // code, keeps a scale of 1.
        switch (nativeGetAspectRatio()) {
            case 2:
                if (inputResolution[0] == 720 && inputResolution[1] == 480) {
                    aspectRatioScale = 1.125f; // 1080 / 960
                } else if (inputResolution[0] == 720 && inputResolution[1] == 576) {
                    aspectRatioScale = 0.9375f; // 1440 / 1536
                }
                break;
            case 3:
                if (inputResolution[0] == 720 && inputResolution[1] == 480) {
                    aspectRatioScale = 0.84375f; // 810 / 960
                } else if (inputResolution[0] == 720 && inputResolution[1] == 576) {
                    aspectRatioScale = 0.703125f; // 1080 / 1536
                }
                break;
            default:
                aspectRatioScale = 1f;
                break;
        }

        error = nativeGetClipRectangle(clipRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
            return null;
        }
        // Corrects the clip width by the aspect ratio before fitting. With a 720x480 source and
        // ratio code 2, a 720 clip width becomes trunc(720 * 1.125) = 810.
        clipRectArray[2] = trunc(clipRectArray[2] * aspectRatioScale);
        error = nativeGetDestinationRectangle(destRectArray);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get scaling parameters");
            return null;
        }

        horizontalScale = (float) destRectArray[2] / clipRectArray[2];
        verticalScale = (float) destRectArray[3] / clipRectArray[3];

        // Fits the corrected clip into the destination using the smaller of the two scales,
        // centring along the other axis. Take a clip of 810x480 and a destination of 1920x1080.
        // The scales are 2.37 and 2.25, so the width becomes trunc(810 * 2.25) = 1822. The excess
        // is 98, so x moves by 49.
        if (horizontalScale > verticalScale) {
            float tempRectWidth = clipRectArray[2] * verticalScale;
            float excessWidth = destRectArray[2] - trunc(tempRectWidth);
            float excessOffset = excessWidth / 2.0f;
            int offset = trunc(excessOffset);
            destRectArray[0] += offset;
            destRectArray[2] = trunc(tempRectWidth);
        } else {
            float tempRectHeight = clipRectArray[3] * horizontalScale;
            float excessHeight = destRectArray[3] - trunc(tempRectHeight);
            float excessOffset = excessHeight / 2.0f;
            int offset = trunc(excessOffset);
            destRectArray[1] += offset;
            destRectArray[3] = trunc(tempRectHeight);
        }

        error = nativeGetOutputResolution(outputResolution);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get the output resolution.");
            return null;
        }

        // Normalised to the output resolution, not the source. Continuing the example with a
        // 1920-wide output, x = 49 / 1920 ≈ 0.026 and w = 1822 / 1920 ≈ 0.949.
        xNorm = (float) destRectArray[0] / outputResolution[0];
        yNorm = (float) destRectArray[1] / outputResolution[1];
        wNorm = (float) destRectArray[2] / outputResolution[0];
        hNorm = (float) destRectArray[3] / outputResolution[1];

        return new HScreenRectangle(xNorm, yNorm, wNorm, hNorm);
    }

    /**
     * Return the total video area, forced to be within the actual video display area. Area is normalized with respect to the size of the
     * video frame. This activeVideoAreaOnScreen * Dimension video area (as returned by ) gives the active video area, compensating for pan
     * scan. Even if the video is panned outside of the video frame, the active video area will not restrict to the video area itself.
     * 
     * @return The active video area on screen, or null if this cannot be obtained.
     */
    public HScreenRectangle getTotalVideoAreaOnScreen() {
        HScreenRectangle totalAreaOnScreen = getTotalVideoArea();
        if (totalAreaOnScreen != null) {
            // What lies left of or above the screen is cut from width and height, x and y are
            // clamped to [0, 1], then width and height are cut so that the right and bottom edges
            // do not pass 1. For example, x = -0.1 and w = 0.5 becomes x = 0 and w = 0.4.
            totalAreaOnScreen.width += Math.min(0, totalAreaOnScreen.x);
            totalAreaOnScreen.height += Math.min(0, totalAreaOnScreen.y);
            totalAreaOnScreen.x = Math.max(0, totalAreaOnScreen.x);
            totalAreaOnScreen.x = Math.min(1, totalAreaOnScreen.x);

            totalAreaOnScreen.y = Math.max(0, totalAreaOnScreen.y);
            totalAreaOnScreen.y = Math.min(1, totalAreaOnScreen.y);

            if ((totalAreaOnScreen.x + totalAreaOnScreen.width) > 1) {
                totalAreaOnScreen.width = 1 - totalAreaOnScreen.x;
            }
            if ((totalAreaOnScreen.y + totalAreaOnScreen.height) > 1) {
                totalAreaOnScreen.height = 1 - totalAreaOnScreen.y;
            }
        }
        return totalAreaOnScreen;
    }

    /**
     * Whether this terminal supports clipping.
     * 
     * @return true if the terminal supports clipping.
     */
    public boolean supportsClipping() {
        return nativeSupportsClipping();
    }

    /**
     * Sets the clipping region applied to the corresponding video stream. The position of the resulting scaled stream is as close as
     * possible to the position indicated in the associated VideoTransformation.
     * 
     * @param clipRegion the clipping area
     * @return the new clipping area as it has been applied to the video stream, or null if clipping is not supported or it is not
     *         possible to apply this area
     */
    public Rectangle setClipRegion(Rectangle clipRegion) {
        // clipRegion must not be null. The returned rectangle is re-read from the native layer, so
        // it shows what was applied rather than what was asked for.
        int error = nativeSetClipRectangle(clipRegion.x, clipRegion.y, clipRegion.width, clipRegion.height);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to clip Rectangle");
            return null;
        }
        return getClipRegion();
    }

    /**
     * Returns the clipping region currently applied to the corresponding video stream.
     * 
     * @return the current clipping region.
     */
    public Rectangle getClipRegion() {
        int[] clipRectArray = new int[4];
        int error = nativeGetClipRectangle(clipRectArray);
        if (error == 0) {
            return new Rectangle(clipRectArray[0], clipRectArray[1], clipRectArray[2], clipRectArray[3]);
        }
        Log.error(ENTNAME, "Native failed to get clipRegion");
        return null;
    }

    /**
     * Returns the horizontal scaling factors supported by the platform. Given a terminal that can arbitrally change the horizontal scaling
     * factor, methods getMinimumHorizontalScalingFactor and getMaximumHorizontalScalingFactor shall return the min and max horizontal
     * scaling factors supported. No two elements in the array of supported horizontal scaling factors shall have the same value.
     * 
     * @return an array representing the minimum and maximum values for arbitrary horizontal scaling factors.
     */
    public float[] supportsArbitraryHorizontalScaling() {
        float[] scalingfactors = new float[2];
        int error = nativeSupportsArbitraryHorizontalScaling(scalingfactors);
        if (error == 0) {
            // Two zero bounds mean no arbitrary scaling and give an empty array. A native error
            // gives null instead.
            if (scalingfactors[0] == 0.0f && scalingfactors[1] == 0.0f) {
                Log.error(ENTNAME, "Arbitrary horizontal caling factors are not available");
                return new float[0];
            }
            return scalingfactors;
        }
        Log.error(ENTNAME, "Native failed to get arbitrary horizontal caling factors");
        return null;
    }

    /**
     * Returns the vertical scaling factors supported by the platform. Given a terminal that can arbitrally change the vertical scaling
     * factor, methods getMinimumVerticalScalingFactor and getMaximumVertialScalingFactor shall return the min and max vertical scaling
     * factors supported.
     * 
     * @return an array repesenting the minimum and maximum values for arbitrary vertical scaling factors
     */
    public float[] supportsArbitraryVerticalScaling() {
        float[] scalingfactors = new float[2];
        int error = nativeSupportsArbitraryVerticalScaling(scalingfactors);
        if (error == 0) {
            if (scalingfactors[0] == 0.0f && scalingfactors[1] == 0.0f) {
                Log.error(ENTNAME, "Arbitrary vertical caling factors are not available");
                return new float[0];
            }
            return scalingfactors;
        }
        Log.error(ENTNAME, "Native failed to get arbitrary vertical scaling factors");
        return null;
    }

    /**
     * Returns an array containing the horizontal scaling factors supported by the platform. No two elements in the array of supported
     * horizontal scaling factors shall have the same value.
     * 
     * @return an array of supported horizontal scaling factors.
     */
    public float[] getHorizontalScalingFactors() {
        int[] nrOfScalingFactors = new int[1];
        int[] retval = new int[2];
        int error = nativeGetNrOfScalingFactors(retval);
        // A failed count returns null, but a failed fetch returns an empty array.
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get the number of scaling factors");
            return null;
        }

        // retval[0] holds the horizontal count and retval[1] the vertical count. The native call
        // then reports in nrOfScalingFactors how many entries it actually filled.
        float[] inBuffer = new float[retval[0]];
        error = nativeGetHorizontalScalingFactors(inBuffer, retval[0], nrOfScalingFactors);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get horizontal scaling factors");
            return new float[0];
        }

        // Copy native array to float[] of correct size
        float[] scalingFactors = new float[nrOfScalingFactors[0]];
        for (int i = 0; i < nrOfScalingFactors[0] && i < retval[0]; ++i) {
            scalingFactors[i] = inBuffer[i];
        }

        return scalingFactors;
    }

    /**
     * Returns an array containing the vertical scaling factors supported by the platform. No two elements in the array of supported
     * vertical scaling factors shall have the same value.
     * 
     * @return an array of supported vertical scaling factors.
     */
    public float[] getVerticalScalingFactors() {
        int[] nrOfScalingFactors = new int[1];
        int[] retval = new int[2];
        int error = nativeGetNrOfScalingFactors(retval);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get the number of scaling factors");
            return null;
        }

        float[] inBuffer = new float[retval[1]];
        error = nativeGetVerticalScalingFactors(inBuffer, retval[1], nrOfScalingFactors);
        if (error != 0) {
            Log.error(ENTNAME, "Native failed to get vertical scaling factors");
            return new float[0];
        }

        // Copy native array to float[] of correct size
        float[] scalingFactors = new float[nrOfScalingFactors[0]];
        for (int i = 0; i < nrOfScalingFactors[0] && i < retval[1]; ++i) {
            scalingFactors[i] = inBuffer[i];
        }

        return scalingFactors;
    }

    /**
     * Returns a bitmask of all supported VideoTransformation positioning features.
     * 
     * @return a byte value indicating the positioning capabilities that are supported by the implementation.
     */
    public byte getPositioningCapability() {
        return nativeGetPositioningCapability();
    }

    /**
     * Float values are truncated to be cast to int values. Values that are out of bounds (or NaN) are set to 0.
     * 
     * @param d The float value to be cast.
     * @return The truncated int value.
     */
    private int trunc(float d) // NOSONAR (suppress warnings for diff. signature)
    {
        // The range test also sends NaN to the error path, since every comparison with NaN is
        // false. An out-of-range value therefore yields 0 instead of the saturated value a plain
        // (int) cast would give.
        if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
            return (int) d;
        }
        Log.error(ENTNAME, "" + d + " out of integer bounds");
        return 0;
    }
}
