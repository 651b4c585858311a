/*
 * Robolectric tests of the first screen the dashboard shows after a KORCAM login. With three
 * seeded agenda items, it must show them as numbered ViewPager2 pages with one indicator dot each,
 * and the current page's dot in a different colour. With the agenda rows removed from the seed, it
 * must show the no-data text and draw no dots. The second test restarts the backend replacement on
 * a trimmed copy of the seed file, whose path is passed through the skh.seed system property.
 */
package com.norrelix.skhapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics make draw() paint real pixels, which dots() reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaTest extends AppTestBase {

    private List<String> page(ViewPager2 pager, int position) {
        pager.setCurrentItem(position, false);
        // The page is not bound the moment setCurrentItem returns. Settling lets layout run, so a
        // view holder exists for the position.
        settle();
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return texts(holder.itemView);
    }

    /** The colours of the indicator's dots, left to right, read off its middle row. */
    private static List<Integer> dots(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> dots = new ArrayList<>();
        boolean inDot = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // A dot starts where the middle row turns from fully transparent (0) to a painted
            // pixel. Its colour is sampled three pixels further in, past the edge. For a row
            // reading 0, 0, a, b, b, b, 0, one dot is recorded, with the colour at the fourth
            // pixel after the 0s.
            int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
            if (pixel != 0 && !inDot) dots.add(bitmap.getPixel(x + 3, bitmap.getHeight() / 2));
            inDot = pixel != 0;
        }
        return dots;
    }

    @Test
    public void itemsShowAsLabelledPagesWithOneDotEach() {
        login(KORCAM);
        ViewPager2 pager = screen().findViewById(R.id.view_pager);
        // The agenda arrives by an asynchronous request, so the test waits for the adapter to hold
        // all three items before checking anything.
        waitUntil(() -> pager.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.tv_Nodata).getVisibility());
        assertEquals(List.of("1/3", "Silaturahmi Tokoh Masyarakat", "05-01-2027", "09:00",
                "Pertemuan dengan tokoh masyarakat Kecamatan Sukamaju", "Balai Desa Mekarsari"), page(pager, 0));
        assertEquals("2/3", page(pager, 1).get(0));

        List<Integer> dots = dots(screen().findViewById(R.id.indicator));
        assertEquals(3, dots.size());
        // the second page is showing: its dot alone has the other colour
        assertEquals(dots.get(0), dots.get(2));
        assertNotEquals(dots.get(0), dots.get(1));
    }

    @Test
    public void emptyAnswerShowsTheNoDataText() throws Exception {
        // The running server is stopped first so the new one can take the same port.
        server.stop();
        // the seed data with no agenda rows
        List<String> seed = new ArrayList<>();
        boolean agendaRows = false;
        for (String line : Files.readAllLines(Paths.get("stubs/server/backend/seed.txt"))) {
            // A line starting "@agenda" switches skipping on for the lines after it, until a blank
            // line. The header and the blank line are both kept. For "@agenda", "r1", "r2", "",
            // "@x", the kept lines are "@agenda", "", "@x".
            agendaRows = agendaRows && !line.isEmpty();
            if (!agendaRows) seed.add(line);
            agendaRows = agendaRows || line.startsWith("@agenda");
        }
        Path noAgenda = Files.write(Files.createTempFile("seed", ".txt"), seed);
        // Cleared in finally right after start, whether the start succeeds or not, so the trimmed
        // seed cannot reach servers that later tests start.
        System.setProperty("skh.seed", noAgenda.toString());
        try {
            // Assigned to the shared field so the base class's @After stops this server, not the
            // one stopped above.
            server = BackendServer.start(BackendServer.PORT);
        } finally {
            System.clearProperty("skh.seed");
        }
        login(KORCAM);
        settle();
        assertEquals(View.VISIBLE, screen().findViewById(R.id.tv_Nodata).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.view_pager).getVisibility());
        // No painted pixel anywhere on the indicator's middle row counts as no dots.
        assertTrue(dots(screen().findViewById(R.id.indicator)).isEmpty());
    }
}
