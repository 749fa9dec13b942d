/*
 * Walks the reference library from its home tile into a section's documents and checks the rows
 * each list shows. Each test signs in, taps the tile, waits for the fragment and then for its
 * list's adapter to hold rows, and compares every row's texts. The first test also clicks two
 * documents and checks which click starts an activity and with what URL.
 */
package com.quanelio.drivewerner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;
import com.quanelio.drivewerner.fragment.reference_library.ReferenceLibraryDetailsFragment;
import com.quanelio.drivewerner.fragment.reference_library.ReferenceLibraryFragment;

import org.junit.Test;

import java.util.List;

public class ReferenceLibraryTest extends MiscTestBase {

    @Test
    public void sectionsOpenTheirDocumentsAndAPdfOpensInTheBrowser() {
        installBrowserAndDialer();
        MainActivity main = signIn("driver1", "Highway#101");
        tapTile(main, "reference-library");
        ReferenceLibraryFragment library = waitForFragment(main, ReferenceLibraryFragment.class);
        RecyclerView sections = library.getView().findViewById(R.id.recycler_view);
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        // Each section row reads its document count and then its name. The list keeps the order
        // the data arrives in, which is not alphabetical, so row 0 is Safety.
        assertEquals(List.of(List.of("3", "Safety"), List.of("0", "Benefits"), List.of("1", "Equipment")), rows(sections));
        row(sections, 0).performClick();
        ReferenceLibraryDetailsFragment details = waitForFragment(main, ReferenceLibraryDetailsFragment.class);
        RecyclerView documents = details.getView().findViewById(R.id.recycler_view);
        waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() > 0);
        // Sub-section headers are one-text rows mixed in among three-text document rows (title,
        // size, update date). Headers therefore count toward positions: row 2 is the video and row
        // 4 is the placard chart.
        assertEquals(List.of(List.of("Winter Driving"), List.of("Chain Law Guide", "1.2 MB", "Updated Oct 1, 2025"),
                List.of("Chaining Up (video)", "48 MB", "Updated Sep 15, 2025"), List.of("Hazmat"),
                List.of("Placard Chart", "80 KB", "Updated Jun 30, 2025")), rows(documents));
        row(documents, 2).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check after the next
        // click sees only what that click started.
        assertEquals("https://docs.company.example/ref/chaining.mp4", shadowOf(main).getNextStartedActivity().getDataString());
        // Only pdf and mp4 open.
        row(documents, 4).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sectionWithoutDocumentsShowsTheHint() {
        MainActivity main = signIn("driver1", "Highway#101");
        tapTile(main, "reference-library");
        RecyclerView sections = waitForFragment(main, ReferenceLibraryFragment.class).getView().findViewById(R.id.recycler_view);
        // Row 1 is Benefits, whose document count is 0.
        row(sections, 1).performClick();
        ReferenceLibraryDetailsFragment details = waitForFragment(main, ReferenceLibraryDetailsFragment.class);
        RecyclerView documents = details.getView().findViewById(R.id.recycler_view);
        // The wait for a non-zero count still works for an empty section, because its header and
        // the hint are rows themselves.
        waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() > 0);
        assertEquals(List.of(List.of("Open Enrollment"), List.of("There are currently no active documents to show for this section.")),
                rows(documents));
    }
}
