/*
 * Checks that TypeFaceProvider returns a typeface and, when asked for Aleo, sets a new typeface on
 * both a TextView and a Button, while a request with a null view must not throw.
 */
package net.dravafen.papertrell.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import net.dravafen.papertrell.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypeFaceProviderTest {

    @Test
    public void withoutAFontProviderTheBundledAleoIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context);
        Button button = new Button(context);
        Typeface textBefore = text.getTypeface();
        Typeface buttonBefore = button.getTypeface();
        assertNotNull(TypeFaceProvider.getTypeFace(context));

        // Weights 50 and 400 must both lead to a changed typeface.
        TypeFaceProvider.requestDownloadFont(context, "Aleo", text, 50);
        TypeFaceProvider.requestDownloadFontButton(context, "Aleo", button, 400);
        TypeFaceProvider.requestDownloadFont(context, "Aleo", null, 400);

        // Typefaces are set later, so the test polls, comparing by identity against the typefaces
        // read before the requests.
        AppTestSupport.waitFor(() -> text.getTypeface() != textBefore && button.getTypeface() != buttonBefore);
        assertNotSame(Typeface.DEFAULT, text.getTypeface());
    }
}
