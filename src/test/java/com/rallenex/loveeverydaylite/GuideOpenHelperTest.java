/*
 * Runs one guide through storage from start to finish: adding it, updating every editable field,
 * reading it back by id, removing it by id, and emptying the table. Rows are added with
 * TestSupport.addGuide and checked both through the helper and through the full list.
 */
package com.rallenex.loveeverydaylite;

import static com.rallenex.loveeverydaylite.TestSupport.addGuide;
import static com.rallenex.loveeverydaylite.TestSupport.db;
import static com.rallenex.loveeverydaylite.TestSupport.guides;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallenex.loveeverydaylite.entity.Guide;
import com.rallenex.loveeverydaylite.sqlite.GuideOpenHelper;
import com.rallenex.loveeverydaylite.util.GuideStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guide storage. */
@RunWith(RobolectricTestRunner.class)
public class GuideOpenHelperTest {

    @Test
    public void guidesAreAddedUpdatedFoundRemovedAndEmptied() throws Exception {
        Guide first = addGuide("marriage_guide.xml", "M", 0, 21, GuideStatus.JUSTSTARTED.ordinal());
        // A null file name comes back as an empty string, and a null name is accepted.
        Guide second = addGuide(null, null, 3, 16, GuideStatus.RUNNING.ordinal());
        assertEquals("", second.getXml());
        // Ids rise in insertion order, which the menu relies on when it opens the last guide as
        // the newest.
        assertTrue(first.getId() < second.getId());

        first.setCurrentDay(1);
        first.setStatus(GuideStatus.RUNNING.ordinal());
        first.setDateDay(17);
        first.setDateMonth(11);
        GuideOpenHelper db = db();
        // updateGuide writes the day, status and date; the unchanged file name and total days read
        // back as they were.
        db.updateGuide(first);
        Guide found = db.getGuideById(first.getId());
        assertEquals("marriage_guide.xml", found.getXml());
        assertEquals(1, found.getCurrentDay());
        assertEquals(21, found.getTotalDays());
        assertEquals(17, found.getDateDay());
        assertEquals(11, found.getDateMonth());
        assertEquals(GuideStatus.RUNNING.ordinal(), found.getStatus());

        // Removal takes the id as a string, as MenuActivity passes it.
        db.removeGuide(String.valueOf(first.getId()));
        // A missing id gives null rather than an exception.
        assertNull(db.getGuideById(first.getId()));
        assertEquals(1, guides().size());
        // Empties the whole table, unlike removeGuide, which deletes only the given id.
        db.emptyGuides();
        assertTrue(guides().isEmpty());
    }
}
