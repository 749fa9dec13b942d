package com.vellaria.transflodocscan.api.viewer;

import android.content.Context;
import android.content.Intent;

import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.base.PTCComponent;
import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.api.exception.NotRegisteredException;
import com.vellaria.transflodocscan.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflodocscan.util.BehaviorHelper;

/**
 * An object that provides items related to confirmation viewers
 */
public class PTCConfirmationViewer extends PTCComponent {

    /**
     * Passed to the base component as this component's name.
     */
    public static final String NAME = "viewer";

    protected PTCConfirmationViewer(PTCClient client) {
        super(NAME, client);
    }

    /**
     * Create a new forward-facing Intent object that can be used
     * with Activity.startActivity(Intent) which will navigate
     * the user to the confirmation viewer for the previously used
     * confirmation number
     *
     * @param context           The context the activity should be started on
     * @param confirmationNumber The confirmation number used to load
     *                          the associated confirmation viewer
     *
     * @return The Intent required to load a confirmation viewer
     */
    public Intent getConfirmationViewerIntent(Context context, String confirmationNumber) {
        // The confirmation number is passed through unchecked; no lookup happens here.
        return UploadSuccessfulActivity.getIntent(context, confirmationNumber);
    }

    /**
     * Get the URL to the previously used confirmation viewer for the provided
     * confirmation number
     *
     * @param confirmationNumber The confirmation number used to load
     *                          the associated confirmation viewer
     *
     * @return The URL to the confirmation viewer if the confirmationNumber is valid
     */
    public String getConfirmationViewerURL(String confirmationNumber) {
        // Plain concatenation with no encoding or check. A base of "v/" and "123" gives "v/123",
        // and a null number appends the text "null".
        return BehaviorHelper.getViewerUri() + confirmationNumber;
    }

    /**
     * Builds the viewer from a client that must be initialized and registered when build() runs.
     */
    public static final class Builder {

        private PTCClient client;

        public Builder() {
        }

        public Builder(PTCClient client) {
            this.client = client;
        }

        /**
         * Build the PTCConfirmationViewer instance with the previously provided values
         * after checking if the supplied client is valid
         *
         * @return The component object
         * @throws NotInitializedException If the client is null or not initialized
         * @throws NotRegisteredException If the client is not registered
         */
        public PTCConfirmationViewer build()
                throws NotInitializedException, NotRegisteredException {
            // A null client counts as not initialized. Initialization is checked first, so
            // NotRegisteredException only comes from an initialized client.
            if(client == null || !client.isInitialized()) {
                throw new NotInitializedException();
            }
            else if(!client.isRegistered()) {
                throw new NotRegisteredException();
            }

            // Both checks must pass before a component is created. There is no other path to the
            // protected constructor from outside the package.
            return new PTCConfirmationViewer(client);
        }

        /**
         * Set the client associated with the component
         *
         * @param client The client to associate with the
         *               PTCConfirmationViewer instance
         *
         * @return The builder object
         */
        public Builder setClient(PTCClient client) {
            // Replaces any client given to the constructor; build() checks whichever client is set
            // last.
            this.client = client;
            return this;
        }
    }

}
