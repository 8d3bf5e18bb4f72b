/*
 * Checks the photo screens against JPEG files written in dated folders under drone/picture: the
 * list grouped by date with header rows, the folder list, one folder's grid and the swipe viewer
 * with pinch zoom. Photos get explicit modification times on both file and folder, as the screens
 * order by those times. Tests switch selection mode with common_header_right, select all with
 * tv_checked and delete with tv_delete, then check the files on disk. Viewer opens are checked
 * through the intent the screens send, whose photos and page extras name the file shown first.
 */
package com.prinero.auvilink;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amcap.jsx.R;
import com.prinero.auvilink.activity.PhotoActivity;
import com.prinero.auvilink.activity.PhotoDateActivity;
import com.prinero.auvilink.activity.PhotoFileListActivity;
import com.prinero.auvilink.activity.PhotoViewActivity;
import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.widget.PhotoViewPager;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos the app took, in dated folders under external storage: drone/picture/yyyy-MM-dd/. */
public class PhotosTest extends AppTest {

    private static File photo(String name, long modified) throws Exception {
        // A 64 by 48 bitmap of one colour, compressed to JPEG at quality 90 so the file decodes as
        // a real image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = file("drone/picture/" + name, jpeg.toByteArray());
        // The folder's time is set too, since folders are ordered by their own times; a later
        // photo in the same folder moves the folder's time on, e.g. b leaves its folder at 2000000
        // ms.
        file.setLastModified(modified);
        file.getParentFile().setLastModified(modified);
        return file;
    }

    /** The viewer the app asked for: its photos and the one it shows first. */
    private File viewed() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page extra indexes the photos list; with the default of -1, get throws if page is
        // missing.
        return new File(intent.getStringArrayListExtra("photos").get(intent.getIntExtra("page", -1)));
    }

    @Test
    public void photosByDateOpenSelectAllAndDelete() throws Exception {
        File a = photo("2026-12-01/a.jpg", 1000000);
        File b = photo("2026-12-01/b.jpg", 2000000);
        File c = photo("2026-12-02/c.jpg", 3000000);
        PhotoDateActivity dates = open(PhotoDateActivity.class);
        RecyclerView list = dates.findViewById(R.id.photo_recyclerview);
        run(10);
        // Newest first: [2026-12-02, c, 2026-12-01, b, a]
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 2 is the header of the older folder, whose text is shown on the item view
        // itself.
        assertEquals("2026-12-01", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText());
        // Position 4 is a, the older photo of the older folder, so the viewer must open on a.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(a, viewed());

        // Selection mode, then select all; tapping position 3, photo b, takes it back out of the
        // selection, so delete removes a and c.
        dates.findViewById(R.id.common_header_right).performClick();
        dates.findViewById(R.id.tv_checked).performClick();
        run(10);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        dates.findViewById(R.id.tv_delete).performClick();
        run(10);
        assertTrue("the photo taken out of the selection stays", b.exists());
        assertFalse(a.exists() || c.exists());
        // The older folder's header and b remain, two items.
        assertEquals(2, list.getAdapter().getItemCount());

        // After two presses of tv_checked the delete leaves no items and also removes the now
        // empty folder, with no looper run needed.
        dates.findViewById(R.id.tv_checked).performClick();
        dates.findViewById(R.id.tv_checked).performClick();
        dates.findViewById(R.id.tv_delete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(a.exists() || b.exists() || c.exists() || a.getParentFile().exists());
    }

    @Test
    public void manyFoldersSortNewestFirst() throws Exception {
        ArrayList<File> folders = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Names are zero-padded indices and times are shuffled: i*37 mod 100 visits 0 to 99
            // once each because 37 and 100 share no factor, e.g. i=1 gives 38000000 ms and i=3
            // gives 12000000 ms, so all times differ and a strict order can be checked.
            File folder = photo(String.format("2026-12-%03d/a.jpg", i), 1000000L * ((i * 37) % 100 + 1)).getParentFile();
            folders.add(folder);
        }
        // getReverseFile sorts the given list in place, newest folder first.
        open(PhotoDateActivity.class).getReverseFile(folders);
        for (int i = 1; i < folders.size(); i++) {
            assertTrue(folders.get(i - 1).lastModified() > folders.get(i).lastModified());
        }
    }

    @Test
    public void dateFoldersAndOneFoldersGrid() throws Exception {
        // A picture folder that exists but can't be listed; root lists any folder, so a file stands in.
        File unlisted = file("drone/picture", new byte[0]);
        // A drone/picture that is a plain file must leave both screens empty.
        assertEquals(0, ((ListView) open(PhotoFileListActivity.class).findViewById(R.id.photo_file_list)).getCount());
        assertEquals(0, ((RecyclerView) open(PhotoDateActivity.class).findViewById(R.id.photo_recyclerview)).getAdapter().getItemCount());
        unlisted.delete();

        // With no folder at all, selection mode, select all and delete must run with nothing to
        // act on.
        PhotoFileListActivity none = open(PhotoFileListActivity.class);
        none.findViewById(R.id.common_header_right).performClick();
        none.findViewById(R.id.tv_checked).performClick();
        none.findViewById(R.id.tv_delete).performClick();

        File a = photo("2026-12-01/a.jpg", 1000000);
        photo("2026-12-01/b.jpg", 2000000);
        File c = photo("2026-12-02/c.jpg", 3000000);
        PhotoFileListActivity folders = open(PhotoFileListActivity.class);
        ListView list = folders.findViewById(R.id.photo_file_list);
        run(10);
        assertEquals(2, list.getCount());
        // The row holding the folder with a and b is found by its item, as its position is not
        // fixed.
        int first = list.getItemAtPosition(0).equals("2026-12-01") ? 0 : 1;
        list.getChildAt(first).performClick();

        // The grid shows that folder's two photos; its items are path strings.
        PhotoActivity grid = openNext(PhotoActivity.class);
        GridView cells = grid.findViewById(R.id.grid_view);
        run(10);
        assertEquals(2, cells.getCount());
        File shown = new File((String) cells.getItemAtPosition(0));
        cells.getChildAt(0).performClick();
        assertEquals(shown, viewed());
        // In selection mode tapping cell 0 picks it, and delete removes that file, leaving one
        // cell.
        grid.findViewById(R.id.common_header_right).performClick();
        run(10);
        cells.getChildAt(0).performClick();
        grid.findViewById(R.id.tv_delete).performClick();
        run(10);
        assertFalse(shown.exists());
        assertEquals(1, cells.getCount());

        // On the folder list, select all and delete remove both folders with their contents.
        folders.findViewById(R.id.common_header_right).performClick();
        folders.findViewById(R.id.tv_checked).performClick();
        folders.findViewById(R.id.tv_delete).performClick();
        assertFalse(a.getParentFile().exists() || c.getParentFile().exists());
    }

    @Test
    public void aReloadedGridDropsTheOldSelectionAndKeepsItsEditMode() throws Exception {
        photo("2026-12-01/a.jpg", 1000000);
        photo("2026-12-01/b.jpg", 2000000);
        // PhotoActivity.getIntent builds the intent that opens the grid on one folder by name.
        PhotoActivity grid = open(PhotoActivity.getIntent(app, "2026-12-01"), PhotoActivity.class);
        GridView cells = grid.findViewById(R.id.grid_view);
        grid.findViewById(R.id.common_header_right).performClick();
        run(10);
        cells.getChildAt(0).performClick();
        photo("2026-12-01/c.jpg", 3000000);
        // Posting list_view_item_click on the default EventBus makes the grid reload and find
        // three photos.
        EventBus.getDefault().post(new MyEvent("list_view_item_click"));
        // Two header presses toggle selection mode off and on; only cell 1 is then picked, and the
        // two cells left afterwards show the earlier pick of cell 0 did not survive the reload.
        grid.findViewById(R.id.common_header_right).performClick();
        grid.findViewById(R.id.common_header_right).performClick();
        run(10);
        assertEquals(3, cells.getCount());
        File picked = new File((String) cells.getItemAtPosition(1));
        cells.getChildAt(1).performClick();
        grid.findViewById(R.id.tv_delete).performClick();
        run(10);
        assertFalse(picked.exists());
        assertEquals(2, cells.getCount());
    }

    /**
     * One pointer per x,y pair with ids 0 to n-1, down and event time both now, e.g. four floats
     * give a two-finger event.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void viewerOpensAtItsPageAndZooms() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (String name : Arrays.asList("a", "b", "c")) {
            photos.add(photo("2026-12-01/" + name + ".jpg", 1000000).getPath());
        }
        Intent intent = new Intent(app, PhotoViewActivity.class).putStringArrayListExtra("photos", photos).putExtra("page", 1);
        PhotoViewActivity viewer = open(intent, PhotoViewActivity.class);
        PhotoViewPager pager = viewer.findViewById(R.id.mPager);
        run(10);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The image view sits first inside each page's LinearLayout; the first child page is
        // taken.
        ImageView image = (ImageView) ((LinearLayout) pager.getChildAt(0)).getChildAt(0);
        float[] fit = new float[9];
        new Matrix(image.getImageMatrix()).getValues(fit);
        // A second finger lands 100 px right of the first, then both move to 200 px apart;
        // doubling the spread must double the matrix's x scale, value 0.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 400, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 200, 450, 200));
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        assertEquals(fit[0] * 2, zoomed[0], 0.01);
        // While the photo is zoomed the pager must not intercept a new touch.
        assertFalse("the zoomed photo keeps the touches", pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200)));
        // Lifting both fingers ends the pinch, which must not count as a tap that finishes the
        // viewer.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 280, 200, 450, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 280, 200));
        assertFalse("the end of a pinch is no tap", viewer.isFinishing());

        // Moving to another page still works after the zoom.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }
}
