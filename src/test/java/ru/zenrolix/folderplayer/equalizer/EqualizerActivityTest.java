/*
 * Robolectric tests of the equalizer screen and of the scheme model behind it. Each test first
 * resets the app's statics, then opens the screen with the same intent that the main screen's
 * equalizer button sends. Tests act through views (row clicks, popup menus, the rename dialog,
 * touch events on the editor) and read results back from the shared EqualizerManager, whose
 * current scheme the top editor shows. The last tests call EqualizerScheme and
 * EqualizerManagerSchemasContainer directly; the container and the stand-alone editors take the
 * activity as their Context.
 */
package ru.zenrolix.folderplayer.equalizer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.TestEnv;
import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManager;
import ru.zenrolix.folderplayer.equalizer.equalizer_manager.EqualizerManagerSchemasContainer;
import ru.zenrolix.folderplayer.main.PlayerActivity;
import ru.zenrolix.folderplayer.ui.view.equalizer_sheme_editor.EqualizerSchemeEditor;
import ru.zenrolix.folderplayer.ui.view.frequency_views.FrequenciesLine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    /**
     * Set by open(), which a test may call again to get a fresh screen.
     */
    private ActivityController<EqualizerActivity> controller;
    private EqualizerActivity activity;
    private EqualizerManager manager;

    @Before
    public void setUp() throws Exception {
        // Must run before open(), because the preferences and the EqualizerManager singleton are
        // statics that would otherwise carry a previous test's schemes into this one.
        TestEnv.reset();
        open();
    }

    /** The equalizer screen as the main screen's equalizer button opens it. */
    private void open() {
        // The main screen is built only to capture the intent its button starts, and it is
        // destroyed before the equalizer screen is set up from that intent.
        ActivityController<PlayerActivity> main = TestEnv.startApp();
        main.get().findViewById(R.id.button_equalizer).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        controller = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        activity = controller.get();
        // Looked up after setup; the assertSame checks below expect this to be the manager whose
        // current scheme the activity's top editor shows.
        manager = EqualizerManager.getInstance(activity);
    }

    private ListView list() {
        return activity.findViewById(R.id.list_schemas);
    }

    private EqualizerSchemeEditor topEditor() {
        return activity.findViewById(R.id.scheme_editor);
    }

    /** The list row of a scheme, scrolled into sight. */
    private View row(int position) {
        // The long idle lets pending list work finish before scrolling. A ListView holds children
        // only for visible rows, so the child index is the position minus the first visible one:
        // position 17 with row 12 on top is child 5.
        TestEnv.idle(1000);
        list().setSelection(position);
        TestEnv.idle(10);
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.text_title)).getText().toString();
    }

    /** Drags the point of a column of the top editor from its middle by dy pixels. */
    private void drag(int column, float dy) {
        EqualizerSchemeEditor editor = topEditor();
        int columns = manager.getCurrentScheme().getColumnsCount();
        // This is the centre of the column when the width is split evenly: a 500 px wide editor
        // with 5 columns puts column 1 at padding plus 1.5 × 100 = 150 px. y is the vertical
        // middle.
        float x = editor.getPaddingLeft() + (column + 0.5f) * editor.getWidth() / columns;
        float y = editor.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp. DOWN grabs the point, MOVE shifts it by dy
        // (negative is up) and UP releases it.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The centres of the column dots the editor draws (each dot is a shadow circle, then the dot). */
    private static List<Float> dots(View editor) {
        // Bitmap.createBitmap rejects a zero size, so an editor that has not been laid out still
        // gets a 1×1 canvas to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, editor.getWidth()), Math.max(1, editor.getHeight()), Bitmap.Config.ARGB_8888));
        editor.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<Float> res = new ArrayList<>();
        // Odd indexes skip each shadow circle and keep the dot drawn after it: 5 columns give 10
        // circles, with the dots at 1, 3, 5, 7 and 9. Only centreY is kept, since the tests
        // compare heights.
        for (int i = 1; i < shadow.getCirclePaintHistoryCount(); i += 2) {
            ShadowCanvas.CirclePaintHistoryEvent circle = shadow.getDrawnCircle(i);
            res.add(circle.centerY);
        }
        return res;
    }

    private void menu(int position, int item) {
        row(position).findViewById(R.id.image_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with the menu item directly instead of clicking inside the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void screenShowsBandsCurrentSchemeAndAllPresets() {
        FrequenciesLine frequencies = activity.findViewById(R.id.frequencies_line);
        assertEquals(manager.getBandsCount(), frequencies.getChildCount());
        assertEquals(5, frequencies.getChildCount());
        assertEquals("0 Hz", ((TextView) frequencies.getChildAt(0)).getText().toString());

        assertSame(manager.getCurrentScheme(), topEditor().getScheme());
        assertEquals(18, list().getAdapter().getCount());
        View first = row(0);
        assertEquals("Normal", title(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_locked).getVisibility());
        assertEquals(activity.getColor(R.color.primary), ((TextView) first.findViewById(R.id.text_title)).getCurrentTextColor());
        assertEquals("Air", title(row(17)));
        assertEquals(activity.getColor(R.color.fg), ((TextView) row(17).findViewById(R.id.text_title)).getCurrentTextColor());
        controller.destroy();
    }

    @Test
    public void dragEditsOnlyAnEditableScheme() {
        float before = manager.getCurrentScheme().getColumn(1);
        // A preset is not editable, so dragging its point leaves the column value unchanged.
        drag(1, -40);
        assertEquals(before, manager.getCurrentScheme().getColumn(1), 0);

        // New appends a copy of the current scheme (still named Normal) as index 18 and makes it
        // current and editable, so its row shows no lock.
        activity.findViewById(R.id.button_new).performClick();
        assertEquals(19, manager.getSchemasCount());
        assertEquals(18, manager.getCurrentSchemeNum());
        assertTrue(manager.getCurrentScheme().isEditable());
        assertEquals("Normal", manager.getCurrentScheme().getName());
        View current = row(18);
        assertEquals(View.GONE, current.findViewById(R.id.image_locked).getVisibility());

        View rowEditor = current.findViewById(R.id.scheme_editor);
        List<Float> drawn = dots(topEditor());
        List<Float> rowDrawn = dots(rowEditor);
        assertEquals(5, drawn.size());
        // A 40 px drag up lifts column 1 above 0.2 and moves its dot more than 30 px up, while
        // column 0 stays put. The row editor of the same scheme redraws too.
        drag(1, -40);
        assertTrue(manager.getCurrentScheme().getColumn(1) > 0.2f);
        List<Float> redrawn = dots(topEditor());
        assertTrue(redrawn.get(1) < drawn.get(1) - 30);
        assertEquals(drawn.get(0), redrawn.get(0));
        // the list row of the current scheme follows
        assertTrue(dots(rowEditor).get(1) < rowDrawn.get(1) - 5);
        controller.destroy();
    }

    @Test
    public void tapOnRowMakesItCurrent() {
        View row = row(7);
        // Clicking row 7 makes Pop current and puts that same scheme object into the top editor.
        row.performClick();
        assertEquals(7, manager.getCurrentSchemeNum());
        assertEquals("Pop", manager.getCurrentScheme().getName());
        assertSame(manager.getCurrentScheme(), topEditor().getScheme());
        assertEquals(activity.getColor(R.color.primary), ((TextView) row(7).findViewById(R.id.text_title)).getCurrentTextColor());
        controller.destroy();
    }

    @Test
    public void rowMenuDuplicatesRenamesAndDeletes() {
        // A preset's menu has two items and no rename. The copy made by duplicate lands at index
        // 18, becomes current and gets three items.
        row(3).findViewById(R.id.image_menu).performClick();
        Menu presetMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, presetMenu.size());
        assertNull(presetMenu.findItem(R.id.menu_item_equalizer_rename));

        menu(3, R.id.menu_item_equalizer_duplicate);
        assertEquals(19, manager.getSchemasCount());
        assertEquals(18, manager.getCurrentSchemeNum());
        row(18).findViewById(R.id.image_menu).performClick();
        assertEquals(3, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        menu(18, R.id.menu_item_equalizer_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.text_name);
        assertEquals("Shimmer", name.getText().toString());
        // An empty name is refused with a toast and the dialog stays open; a non-empty name is
        // stored and closes the dialog.
        name.setText("");
        dialog.findViewById(R.id.button_save).performClick();
        assertEquals(activity.getString(R.string.equalizer_rename_dialog_warning_empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Mine");
        dialog.findViewById(R.id.button_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Mine", manager.getScheme(18).getName());
        assertEquals("Mine", title(row(18)));

        // Deleting the current scheme, which is the last one, moves current to the new last index,
        // 17.
        menu(18, R.id.menu_item_equalizer_delete);
        assertEquals(18, manager.getSchemasCount());
        assertEquals(17, manager.getCurrentSchemeNum());
        assertSame(manager.getCurrentScheme(), topEditor().getScheme());
        // Twenty deletes from 18 schemes would pass zero; the test expects the count to stop at
        // one.
        for (int i = 0; i < 20; i++) {
            menu(0, R.id.menu_item_equalizer_delete);
        }
        assertEquals(1, manager.getSchemasCount());
        controller.destroy();
    }

    @Test
    public void leavingSavesAndANewStartLoadsSchemesAndCurrent() throws Exception {
        activity.findViewById(R.id.button_new).performClick();
        manager.getCurrentScheme().setName("Kept");
        manager.getCurrentScheme().setColumn(2, 0.75f);
        row(5).performClick();
        // Back finishes the screen, and the reopened screen below expects the schemes and the
        // current index to have been saved.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();

        // Only the manager singleton is cleared, not the preferences, so the next open must
        // rebuild the 19 schemes, current index 5 and the edited copy from what leaving saved.
        TestEnv.setStatic(EqualizerManager.class, "instance", null);
        open();
        assertEquals(19, manager.getSchemasCount());
        assertEquals(5, manager.getCurrentSchemeNum());
        assertEquals("Kept", manager.getScheme(18).getName());
        assertEquals(0.75f, manager.getScheme(18).getColumn(2), 0);
        assertTrue(manager.getScheme(18).isEditable());
        assertFalse(manager.getScheme(5).isEditable());
        controller.destroy();
    }

    @Test
    public void editorsDrawAnyColumnCount() {
        // Every column count from 1 to 6, editable or not, draws one dot per column. Only column 0
        // is 0.5, and its dot lies above the 50 px middle of the 100 px high editor.
        for (int count = 1; count <= 6; count++) {
            for (boolean editable : new boolean[]{true, false}) {
                float[] columns = new float[count];
                columns[0] = 0.5f;
                EqualizerSchemeEditor editor = new EqualizerSchemeEditor(activity, new EqualizerScheme(true, "x", columns));
                editor.setEditable(editable);
                editor.layout(0, 0, 300, 100);
                List<Float> drawn = dots(editor);
                assertEquals(count, drawn.size());
                assertTrue(drawn.get(0) < 50);
            }
        }
        controller.destroy();
    }

    @Test
    public void schemeEncodingSkipsBadParts() {
        List<EqualizerScheme> schemes = new ArrayList<>();
        // '#' and ';' in a name come back as '-', a column of -2 comes back as -1, and the
        // blank-named read-only scheme survives the round trip.
        schemes.add(new EqualizerScheme(true, "a#b;c", new float[]{0.5f, -2f}));
        schemes.add(new EqualizerScheme(false, " ", new float[]{0f}));
        List<EqualizerScheme> decoded = EqualizerScheme.decode(EqualizerScheme.encode(schemes));
        assertEquals(2, decoded.size());
        assertEquals("a-b-c", decoded.get(0).getName());
        assertArrayEquals(new float[]{0.5f, -1f}, decoded.get(0).getColumns(), 0);
        assertTrue(decoded.get(0).isEditable());
        assertFalse(decoded.get(1).isEditable());

        // Of the three '#'-separated entries, only ok comes back; it keeps 0.25, and its nan
        // column reads as 0.
        List<EqualizerScheme> bad = EqualizerScheme.decode("true;x;;0.5#true;short#TRUE;ok;0.25;nan#");
        assertEquals(1, bad.size());
        assertEquals("ok", bad.get(0).getName());
        assertArrayEquals(new float[]{0.25f, 0f}, bad.get(0).getColumns(), 0);
        assertTrue(EqualizerScheme.decode(null).isEmpty());
        assertEquals("No name", new EqualizerScheme(true, "", null).getName());
        controller.destroy();
    }

    @Test
    public void columnsResizeAndClamp() {
        EqualizerScheme scheme = new EqualizerScheme(true, "x", new float[]{0f, 1f});
        // Growing two columns to four turns {0, 1} into {0, 0.5, 1, 1}.
        scheme.setColumnsCount(4);
        assertArrayEquals(new float[]{0f, 0.5f, 1f, 1f}, scheme.getColumns(), 0);
        // setColumn clamps to -1..1 and ignores an index past the end, where getColumn returns 0.
        scheme.setColumn(1, 3f);
        scheme.setColumn(9, 3f);
        assertEquals(1f, scheme.getColumn(1), 0);
        assertEquals(0f, scheme.getColumn(9), 0);
        scheme.setColumn(2, -5f);
        assertEquals(-1f, scheme.getColumns()[2], 0);
        scheme.setColumnsCount(0);
        assertEquals(0, scheme.getColumnsCount());
        EqualizerScheme copy = new EqualizerScheme(true, "y", new float[]{0.1f});
        // The clone has its own columns: changing it leaves the source at 0.1, and the two no
        // longer compare equal.
        EqualizerScheme clone = copy.clone();
        clone.setColumn(0, 0.9f);
        assertEquals(0.1f, copy.getColumn(0), 0);
        assertNotEquals(copy, clone);
        controller.destroy();
    }

    @Test
    public void containerKeepsTheCurrentIndexInRange() {
        EqualizerManagerSchemasContainer container = new EqualizerManagerSchemasContainer(activity, 5);
        // Built with 5 bands, the container holds 18 schemes. Out-of-range current indexes clamp:
        // 40 becomes 17 and -3 becomes 0.
        assertEquals(18, container.getSchemasCount());
        container.setCurrentSchemeNum(40);
        assertEquals(17, container.getCurrentSchemeNum());
        container.setCurrentSchemeNum(-3);
        assertEquals(0, container.getCurrentSchemeNum());
        // Removing the current scheme at 0 keeps index 0, and removing it at 4 steps back to 3.
        // Removing index 1, below the current one, keeps the same object current, now at 2.
        container.removeScheme(0);
        assertEquals(0, container.getCurrentSchemeNum());
        container.setCurrentSchemeNum(4);
        container.removeScheme(4);
        assertEquals(3, container.getCurrentSchemeNum());
        EqualizerScheme current = container.getCurrentScheme();
        container.removeScheme(1);
        assertSame(current, container.getCurrentScheme());
        // Index 99 is ignored, leaving 18 - 3 = 15 schemes.
        container.removeScheme(99);
        assertEquals(15, container.getSchemasCount());
        // An added scheme becomes current at the end, index 15, and is resized from one column to
        // the container's 5.
        container.addScheme(new EqualizerScheme(true, "n", new float[]{1f}));
        assertEquals(15, container.getCurrentSchemeNum());
        assertEquals(5, container.getCurrentScheme().getColumnsCount());
        controller.destroy();
    }
}
