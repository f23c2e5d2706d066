/*
 * Checks two small helpers: TimeFormatter turns milliseconds into minutes and two-digit seconds,
 * and ColorParser follows the rules of Android's Color.parseColor for hex strings.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
   @Test
   public void timeIsMinutesAndTwoDigitSeconds() {
      assertEquals("0:00", TimeFormatter.format(0));
      assertEquals("0:59", TimeFormatter.format(59999));
      // 65000 ms is 65 s, which is 1 minute and 5 seconds, padded to "1:05".
      assertEquals("1:05", TimeFormatter.format(65000));
      // 4500000 ms is 4500 s, which is 75 minutes; there is no hour field, so minutes exceed 59.
      assertEquals("75:00", TimeFormatter.format(4500000));
      // A negative time is shown as zero.
      assertEquals("0:00", TimeFormatter.format(-1));
   }

   @Test
   public void colorParsingKeepsTheParseColorContract() {
      // A six-digit colour gets full alpha 0xff, while an eight-digit one keeps its own alpha
      // byte.
      assertEquals(0xffbebebe, ColorParser.parse("#bebebe"));
      assertEquals(0x801c1c1c, ColorParser.parse("#801c1c1c"));
      // A missing '#' or a five-digit value must throw IllegalArgumentException.
      for (String bad : new String[] { "bebebe", "#bebeb" }) {
         try {
            ColorParser.parse(bad);
            fail(bad);
         }
         catch (IllegalArgumentException expected) {
         }
      }
   }
}
