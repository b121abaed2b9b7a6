package com.evmeto.imessage.free.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a nine-patch drawable from a raw .9.png image read at run time: black pixels on the top
 * and left border mark the stretchable parts, on the bottom and right border the content padding.
 */
public class NinePatchUtils {
    /**
     * This is the nine-patch chunk value for a region that is not one solid colour, so every
     * region is drawn from the bitmap.
     */
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create(Resources resources, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] top = new int[width];
        int[] bottom = new int[width];
        int[] left = new int[height];
        int[] right = new int[height];
        // The four border lines include the corner pixels; blackRuns skips them.
        bitmap.getPixels(top, 0, width, 0, 0, width, 1);
        bitmap.getPixels(bottom, 0, width, 0, height - 1, width, 1);
        // Stride 1 packs the one-pixel column into left[0..height - 1].
        bitmap.getPixels(left, 0, 1, 0, 0, 1, height);
        bitmap.getPixels(right, 0, 1, width - 1, 0, 1, height);

        List<Integer> xDivs = blackRuns(top);
        List<Integer> yDivs = blackRuns(left);
        // Without padding marks the content area is the stretchable area, as aapt does.
        List<Integer> xPadding = blackRuns(bottom);
        List<Integer> yPadding = blackRuns(right);
        if (xPadding.isEmpty()) {
            xPadding = xDivs;
        }
        if (yPadding.isEmpty()) {
            yPadding = yDivs;
        }
        // The Rect takes left, top, right, bottom. For example, with content 100 wide and a bottom
        // run of 10..90, the left and right padding are both 10.
        Rect padding = new Rect(paddingStart(xPadding), paddingStart(yPadding),
                paddingEnd(xPadding, width - 2), paddingEnd(yPadding, height - 2));

        // For example, with content 100 wide, xDivs [10, 20] make 3 regions, while [0, 20] makes
        // 2. The colour count is x regions times y regions.
        int colors = regions(xDivs, width - 2) * regions(yDivs, height - 2);
        // The chunk is a 32-byte header plus 4 bytes for each div and each colour. Native order is
        // used because the chunk is read as an in-memory struct.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);    // wasDeserialized
        // These counts are single bytes, so a value above 255 would wrap.
        chunk.put((byte) xDivs.size());
        chunk.put((byte) yDivs.size());
        chunk.put((byte) colors);
        chunk.putInt(0);        // xDivsOffset, set when deserialized
        chunk.putInt(0);        // yDivsOffset
        // Padding goes into the chunk as left, right, top, bottom, which is not the Rect
        // constructor's order.
        chunk.putInt(padding.left);
        chunk.putInt(padding.right);
        chunk.putInt(padding.top);
        chunk.putInt(padding.bottom);
        chunk.putInt(0);        // colorsOffset
        for (int div : xDivs) {
            chunk.putInt(div);
        }
        for (int div : yDivs) {
            chunk.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }

        // The drawn bitmap drops the one-pixel border, so div and padding coordinates start at its
        // left and top.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        return new NinePatchDrawable(resources, content, chunk.array(), padding, null);
    }

    /**
     * Start and end (exclusive) of each black run on a border line, in the coordinates of the
     * image without its border.
     */
    private static List<Integer> blackRuns(int[] line) {
        List<Integer> divs = new ArrayList<>();
        boolean black = false;
        // Only exact opaque black counts as a mark. Positions are i - 1, so they are measured from
        // the content's edge.
        for (int i = 1; i < line.length - 1; i++) {
            if ((line[i] == Color.BLACK) != black) {
                black = !black;
                divs.add(i - 1);
            }
        }
        // A run reaching the end is closed at line.length - 2. For example, on a 12-pixel line
        // black at 1..10 gives [0, 10].
        if (black) {
            divs.add(line.length - 2);
        }
        return divs;
    }

    private static int paddingStart(List<Integer> runs) {
        return runs.isEmpty() ? 0 : runs.get(0);
    }

    private static int paddingEnd(List<Integer> runs, int size) {
        // Padding end is measured back from the content's far edge, so a run ending at size gives
        // 0.
        return runs.isEmpty() ? 0 : size - runs.get(runs.size() - 1);
    }

    /**
     * Number of fixed and stretchable parts along one side: a div at 0 or at the end adds no part.
     */
    private static int regions(List<Integer> divs, int size) {
        if (divs.isEmpty()) {
            return 1;
        }
        int count = divs.size() + 1;
        if (divs.get(0) == 0) {
            count--;
        }
        if (divs.get(divs.size() - 1) == size) {
            count--;
        }
        return count;
    }
}
