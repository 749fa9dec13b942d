// Stand-in for Firebase Instance ID: Google's registration service can't be reached here (no Play
// services, no network). The id and token are generated locally once per process and stay the
// same for every later call; getInstanceId() answers through a real, already-completed
// play-services Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        id = randomUrlSafe(random, 8);          // 11 characters
        token = id + ":" + randomUrlSafe(random, 48);
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String currentToken = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    private static String randomUrlSafe(SecureRandom random, int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
