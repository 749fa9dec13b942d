/*
 * Builds, once at class load, a static catalogue of test login accounts grouped into named lists.
 * The two static blocks run in textual order, so the log tag is made before the lists are filled.
 * After loading, testLists holds a single TestList labelled Production with eight users, each
 * exposing only a username and a password.
 */
package com.quanelio.drivewerner.helper.mock;

import com.quanelio.drivewerner.helper.WLog;

import java.util.ArrayList;
import java.util.List;

public class TestUsers {

    static {
        WLog.makeLogTag(TestUsers.class);
    }

    public static List<TestList> testLists;

    static {

        // The list is created inside the static block, so it is non-null by the time any code
        // reads TestUsers.testLists.
        testLists = new ArrayList<>();

        List<User> productionUsers = new ArrayList<>();
        productionUsers.add(new User("test_driver1@fleet.example", "PASSWORD_PLACEHOLDER", "8366d15f-d6fa-4c48-b1ff-50cc2d3a8074"));
        productionUsers.add(new User("test_driver2@fleet.example", "PASSWORD_PLACEHOLDER", "d71a1028-c393-468d-9bf3-3b1910c9e24a"));
        productionUsers.add(new User("test_driver3@fleet.example", "PASSWORD_PLACEHOLDER", "029a1248-b89e-4c1b-8b80-5df7ce46d1a5"));
        productionUsers.add(new User("test_driver4@fleet.example", "PASSWORD_PLACEHOLDER", "55280816-202c-4b71-9e92-ad0ea39d9545"));
        productionUsers.add(new User("test_driver5@fleet.example", "PASSWORD_PLACEHOLDER", ""));
        productionUsers.add(new User("test_driver6@fleet.example", "PASSWORD_PLACEHOLDER", "03508b0b-559f-4ea0-bbbb-5861078a27c5"));
        productionUsers.add(new User("test_driver7@fleet.example", "PASSWORD_PLACEHOLDER", "8b8648d8-67f7-4ef2-b887-dbb914b951ad"));
        productionUsers.add(new User("test_driver8@fleet.example", "PASSWORD_PLACEHOLDER", "58e0bd8e-9d46-469e-98f0-3a0a682a6e2c"));

        testLists.add(new TestList("Production", productionUsers));

        List<User> devUsers = new ArrayList<>();
        devUsers.add(new User("dev_driver1@fleet.example", "PASSWORD_PLACEHOLDER", ""));
        devUsers.add(new User("dev_driver2@fleet.example", "PASSWORD_PLACEHOLDER", ""));
        devUsers.add(new User("dev_driver3@fleet.example", "PASSWORD_PLACEHOLDER", ""));
    }


    public static class TestList {

        private List<User> users;

        public TestList(String testName, List<User> users) {
            // Keeps the passed list itself rather than a copy, so later changes to that list show
            // through getUsers.
            this.users = users;
        }

        public List<User> getUsers() {
            return users;
        }
    }

    /**
     * Holds one login pair, read through its two getters.
     */
    public static class User {

        private String username;
        private String password;

        public User(String username, String password, String emplNumber) {
            this.username = username;
            this.password = password;
        }

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }
    }

}
