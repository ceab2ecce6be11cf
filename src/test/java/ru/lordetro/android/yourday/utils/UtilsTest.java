/*
 * Checks that Utils.calcImagePath builds a 512px Commons thumbnail URL for a name with a space and
 * a non-ASCII letter, turning the spaces into underscores and leaving é unencoded.
 */
package ru.lordetro.android.yourday.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Commons keeps a thumbnail under the MD5 of the file name as written, not URL-encoded. */
    @Test
    public void thumbnailPathOfANonAsciiName() {
        assertEquals("https://upload.wikimedia.org/wikipedia/commons/thumb/f/fd/Café_de_Flore.jpg"
                        + "/512px-Café_de_Flore.jpg",
                Utils.calcImagePath("Café de Flore.jpg"));
    }
}
