/*
 * Runs ConfigChooser.chooseConfig against a proxy EGL10 that logs each config request in asked and
 * offers as many configs as the test's function names for that request. The asserted request lists
 * pin the fallback order: depth 24, 16, 8, 0, each asked first with renderable type 4 (ES2) and
 * then 1 (ES1), and last an empty spec.
 */
package com.welletec.android.library.view;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigChooserTest {
    /**
     * The two are told apart by identity only: eglGetConfigAttrib reads 8 for alpha8 and 0 for
     * alpha0, whatever attribute is asked.
     */
    final EGLConfig alpha8 = new EGLConfig() {}, alpha0 = new EGLConfig() {};
    // Each request: "depth:renderable", "depth" once the list is cut before the renderable type, "any" if empty.
    final List<String> asked = new ArrayList<>();

    // An EGL offering n configs (alpha8 first) for each request; n < 0 fails with a bad attribute.
    EGLConfig choose(ToIntFunction<String> offered) {
        EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, (p, m, args) -> {
            if (m.getName().equals("eglGetError")) return EGL11.EGL_BAD_ATTRIBUTE;
            if (m.getName().equals("eglGetConfigAttrib")) {
                ((int[]) args[3])[0] = args[1] == alpha8 ? 8 : 0;
                return true;
            }
            // Any other call is taken as eglChooseConfig(display, spec, configs, size, count).
            int[] s = (int[]) args[1];
            String d = s[0] == EGL10.EGL_NONE ? "any" : "";
            // Depth is put in front and renderable type appended, so {DEPTH 24, RENDERABLE 4,
            // NONE} gives "24:4".
            for (int i = 0; s[i] != EGL10.EGL_NONE; i += 2) {
                if (s[i] == EGL10.EGL_DEPTH_SIZE) d = s[i + 1] + d;
                if (s[i] == EGL10.EGL_RENDERABLE_TYPE) d += ":" + s[i + 1];
            }
            asked.add(d);
            int n = offered.applyAsInt(d);
            EGLConfig[] out = (EGLConfig[]) args[2];
            for (int i = 0; i < n && i < out.length; i++) out[i] = i == 0 ? alpha8 : alpha0;
            ((int[]) args[4])[0] = Math.max(n, 0);
            // A negative n writes a count of 0 and returns false, which eglGetError then reports
            // as a bad attribute.
            return n >= 0;
        });
        return new ConfigChooser(null).chooseConfig(egl, null);
    }

    @Test
    public void depthFallsBackAndAlphaZeroConfigIsPreferred() {
        assertSame(alpha0, choose(d -> d.startsWith("24") ? 0 : 2));
        assertEquals("[24:4, 24:1, 16:4]", asked.toString());
    }

    @Test
    public void badEs2AttributeRetriesWithoutRenderableType() {
        assertSame(alpha8, choose(d -> d.endsWith(":4") ? -1 : 1));
        // The failed ES2 request is retried at depth 24 without the renderable type, and its only
        // config wins even though its alpha is 8.
        assertEquals("[24:4, 24]", asked.toString());
    }

    @Test
    public void nothingSuitableThrows() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> choose(d -> 0));
        assertEquals("No appropriate EGL configuration.", e.getMessage());
        assertEquals("[24:4, 24:1, 16:4, 16:1, 8:4, 8:1, 0:4, 0:1, any]", asked.toString());
        e = assertThrows(RuntimeException.class, () -> choose(d -> d.equals("any") ? 1 : 0));
        // Only the empty spec offers a config, yet the chooser must still throw while describing
        // it, with every attribute read as 8.
        assertTrue(e.getMessage(), e.getMessage().startsWith("No appropriate EGL configuration. 1st offered EGL configuration: { R 8"));
    }
}
