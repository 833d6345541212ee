/*
 * Runs AlbumActivity and ViewImage under Robolectric with native graphics, with external storage
 * reported as mounted and PNGs written into its "Background Changer" folder. The tests check that
 * the grid lists the saved files and opens the tapped one with every path and its position. A
 * missing folder should give an empty grid and a toast. The viewer should share a MediaStore
 * content Uri and delete only the shown file before returning to the album.
 */
package com.bramerel.bg.activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.background.remover.eraser.touch.remove.editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {
    @Before
    public void mountStorage() {
        // Set before each test, ahead of any activity being built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes two 440x400 PNGs with StartTest's helper and returns their absolute paths in writing
     * order, so index 0 is img1 and index 1 is img2.
     */
    private String[] savePictures() throws IOException {
        File album = new File(Environment.getExternalStorageDirectory(), "Background Changer");
        album.mkdirs();
        StartTest.writePicture(new File(album, "img1.png"), 440, 400, Bitmap.CompressFormat.PNG);
        StartTest.writePicture(new File(album, "img2.png"), 440, 400, Bitmap.CompressFormat.PNG);
        return new String[]{new File(album, "img1.png").getAbsolutePath(), new File(album, "img2.png").getAbsolutePath()};
    }

    @Test
    public void albumShowsTheSavedPicturesAndOpensTheTappedOne() throws IOException {
        savePictures();
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        GridView grid = album.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // 440x400 is subsampled by 2 for its thumbnail.
        ImageView thumb = grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImage);
        // 440 / 2 = 220.
        assertEquals(220, thumb.getDrawable().getIntrinsicWidth());

        // Position 1 and id 1; the started ViewImage intent is expected to carry position 1 and
        // both paths.
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals(2, view.getStringArrayExtra("filepath").length);
    }

    @Test
    public void albumWithNoFolderIsEmpty() {
        // No pictures are saved here, so the folder does not exist when the activity starts.
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        assertEquals("No Album Created", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void savedPictureIsSharedAndDeleted() throws IOException {
        String[] paths = savePictures();
        // Gives the viewer the same extras the album sends, with position 0, so it shows img1.
        Intent intent = new Intent().putExtra("filepath", paths).putExtra("position", 0);
        ViewImage viewImage = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        assertNotNull(((ImageView) viewImage.findViewById(R.id.full_image_view)).getDrawable());

        viewImage.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewImage).getNextStartedActivity();
        // Sharing starts a chooser that wraps the send intent in EXTRA_INTENT; a stream with
        // MediaStore's authority is a content Uri rather than a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.AUTHORITY, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        viewImage.findViewById(R.id.delete).performClick();
        // Only the file at the shown position is removed; the other stays, the album is started
        // again and the viewer finishes.
        assertFalse(new File(paths[0]).exists());
        assertTrue(new File(paths[1]).exists());
        assertEquals(AlbumActivity.class.getName(), shadowOf(viewImage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewImage.isFinishing());
    }
}
