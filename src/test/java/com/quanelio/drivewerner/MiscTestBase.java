package com.quanelio.drivewerner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.drivewerner.activity.MainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Helpers of the payroll, messages, placement, orientation, reference library and contacts tests. */
public abstract class MiscTestBase extends AppTest {

    /** Each test starts from the seed: a fresh API stand-in (the class's one keeps what earlier tests changed). */
    @Before
    public void freshServer() {
        server.stop();
        startServer();
    }

    /**
     * Signs in through the login screen on a device where the user already answered the challenge
     * question (the mark the app keeps after that answer), so the EULA leads straight to the main screen.
     */
    static MainActivity signIn(String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("challenge_question_" + user + "@company.example", "2026-12-01T00:00:00").commit();
        return signIn(user, password, null, false).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> true);
    }

    static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Binds every row of the list (scrolling to each) and returns the texts of each row. */
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.add(holder == null ? List.of() : texts(holder.itemView));
        }
        return out;
    }
}
