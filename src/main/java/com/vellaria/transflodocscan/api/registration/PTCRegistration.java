/*
 * Registers the user and their recipients with the server, and fetches a recipient's field
 * definitions, reporting both results through listeners. A Builder collects the client, a
 * PTCConfiguration and the two listeners. register() validates the config, maps it into a
 * UserHelper with RecipientHelper and FieldHelper entries, and hands an
 * UpdateRegistrationOperation to a new Processor whose observer stores the returned token.
 * getRecipientDefinition() runs a GetRecipientInfoOperation in the same way and converts the
 * resulting RecipientModel into a PTCRecipientDefinition. Both public calls require the shared
 * PTCClient to be initialized first.
 */
package com.vellaria.transflodocscan.api.registration;

import android.text.TextUtils;

import com.vellaria.transflodocscan.api.PTCClient;
import com.vellaria.transflodocscan.api.base.PTCComponent;
import com.vellaria.transflodocscan.api.entity.PTCConfiguration;
import com.vellaria.transflodocscan.api.entity.PTCFieldDefinitionModel;
import com.vellaria.transflodocscan.api.entity.PTCFieldModel;
import com.vellaria.transflodocscan.api.entity.PTCRecipient;
import com.vellaria.transflodocscan.api.entity.PTCRecipientDefinition;
import com.vellaria.transflodocscan.api.exception.InvalidScanConfigException;
import com.vellaria.transflodocscan.api.exception.NotInitializedException;
import com.vellaria.transflodocscan.api.exception.NullCallBackException;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.RegistrationModel;
import com.vellaria.transflodocscan.data.model.fields.FieldModel;
import com.vellaria.transflodocscan.data.model.helpers.FieldHelper;
import com.vellaria.transflodocscan.data.model.helpers.RecipientHelper;
import com.vellaria.transflodocscan.data.model.helpers.UserHelper;
import com.vellaria.transflodocscan.data.model.recipients.RecipientModel;
import com.vellaria.transflodocscan.processor.Processor;
import com.vellaria.transflodocscan.processor.SimpleObserver;
import com.vellaria.transflodocscan.processor.operations.impl.UpdateRegistrationOperation;
import com.vellaria.transflodocscan.processor.operations.impl.recipients.GetRecipientInfoOperation;

import java.util.ArrayList;
import java.util.List;

public class PTCRegistration extends PTCComponent {

    public static final String NAME = "registration";

    private PTCConfiguration config;

    private PTCRegistrationListener registrationListener;
    private PTCRecipientDefinitionListener recipientDefinitionListener;

    /**
     * Shared between the callbacks of registrationObserver during a single registration attempt.
     */
    private boolean registrationFailed;

    /**
     * onNext stores the token; a missing or empty token is routed to onError by a direct call,
     * and registrationFailed keeps the later onCompleted from reporting success.
     */
    private SimpleObserver<RegistrationModel> registrationObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onCompleted() {
            if( registrationListener != null && !registrationFailed ) {
                registrationListener.onRegistration();
            }
        }

        @Override
        public void onError(Throwable e) {
            if( registrationListener != null ) {
                registrationListener.onError( e );
            }
        }

        @Override
        public void onNext(RegistrationModel registrationModel) {
            if( registrationModel != null ) {
                String token = registrationModel.getAuthorizationToken();

                if( !TextUtils.isEmpty( token ) ) {
                    // A non-empty token is stored through Chest.RegistrationInfo, and returning
                    // here leaves registrationFailed false.
                    Chest.RegistrationInfo.setPassword( token );
                    return;
                }
            }

            // Reached for a null model or an empty token. The flag is set first so that, if
            // onCompleted runs afterwards, it skips onRegistration; the error then goes to the
            // listener through this observer's own onError.
            registrationFailed = true;
            onError( new Throwable( "No token available" ) );
        }
    };

    private SimpleObserver<RecipientModel> recipientInfoObserver = new SimpleObserver<RecipientModel>() {
        @Override
        public void onError(Throwable e) {
            // There is no null check here because getRecipientDefinition throws
            // NullCallBackException before any request is made when this listener is null.
            recipientDefinitionListener.onError(e);
        }

        @Override
        public void onNext(RecipientModel recipient) {
            // A null recipient makes buildRecipientDefinition return null, and that null is passed
            // on to the listener.
            recipientDefinitionListener.onRecipientDefinition(buildRecipientDefinition(recipient));
        }
    };

    /**
     * Protected; Builder.build() is the public route, and it checks only the client, so the config
     * and either listener may be null.
     */
    protected PTCRegistration(PTCClient client, PTCConfiguration config, PTCRegistrationListener registrationListener,
                              PTCRecipientDefinitionListener recipientDefinitionListener) {
        super(NAME, client);

        this.config = config;
        this.registrationListener = registrationListener;
        this.recipientDefinitionListener = recipientDefinitionListener;
    }

    /**
     * Maps the configuration to the server's user model. Email and phone pass through unchanged,
     * while a null or empty first or last name is replaced by a fixed default.
     */
    private UserHelper buildConfigModel() {
        UserHelper configModel = new UserHelper();

        configModel.setEmail(config.getEmail());
        configModel.setPhone(config.getPhone());
        configModel.setFirstName(TextUtils.isEmpty(config.getFirstName()) ? "TFMPlus" : config.getFirstName());
        configModel.setLastName(TextUtils.isEmpty(config.getLastName()) ? "SDK" : config.getLastName());

        configModel.setRecipients(buildRecipientConfigList());

        return configModel;
    }

    private PTCFieldDefinitionModel buildPTCFieldDefinition(FieldModel fieldModel) {
        return new PTCFieldDefinitionModel(
                fieldModel.getId(),
                fieldModel.getDataType(),
                fieldModel.getName(),
                fieldModel.isRequired(),
                fieldModel.getMinLength(),
                fieldModel.getMaxLength());
    }

    /**
     * Turns each configured PTCRecipient into a RecipientHelper of type "Fleet" whose name repeats
     * its id, keeping the order of config.getRecipients().
     */
    private List<RecipientHelper> buildRecipientConfigList() {
        List<RecipientHelper> recipients = new ArrayList<>();

        for( PTCRecipient ptcRecipient : config.getRecipients() ) {
            RecipientHelper recipient = new RecipientHelper();

            recipient.setRecipientId( ptcRecipient.getRecipientId() );
            recipient.setRecipientType( "Fleet" );
            recipient.setRecipientName( ptcRecipient.getRecipientId() );

            recipient.setRegistrationFields( buildRecipientRegistrationFields( ptcRecipient ) );

            recipients.add( recipient );
        }

        // the first recipient becomes the default one
        if( recipients.size() > 0 ) {
            // With recipients A, B and C, only A is flagged as default. An empty config list
            // yields an empty result with no default.
            recipients.get(0).setDefault(true);
        }

        return recipients;
    }

    /**
     * Returns null for a null model. Otherwise it copies the recipient id and converts each
     * FieldModel in order, so the definition's field list mirrors the server's.
     */
    private PTCRecipientDefinition buildRecipientDefinition(RecipientModel recipient) {
        if (recipient == null) {
            return null;
        }

        PTCRecipientDefinition ptcRecipient = new PTCRecipientDefinition();

        ptcRecipient.setRecipientId(recipient.getRecipientId());

        for (FieldModel field: recipient.getFields()) {
            PTCFieldDefinitionModel ptcField = buildPTCFieldDefinition(field);
            ptcRecipient.addField(ptcField);
        }

        return ptcRecipient;
    }

    /**
     * Converts only the id and value of each entered field. A recipient with a null or empty field
     * list gets an empty list rather than null, so each RecipientHelper built here carries a list.
     */
    private List<FieldHelper> buildRecipientRegistrationFields( PTCRecipient recipient ) {
        List<FieldHelper> fields = new ArrayList<>();

        if( recipient.getFields() == null || recipient.getFields().size() == 0 ) {
            return fields;
        }

        for( PTCFieldModel ptcField : recipient.getFields() ) {
            FieldHelper field = new FieldHelper();

            field.setFieldId( ptcField.getId() );
            field.setFieldValue( ptcField.getValue() );

            fields.add( field );
        }

        return fields;
    }

    private void requestRecipientDefinition(String recipientID) {
        Processor<RecipientModel> processor = new Processor<>();
        processor.performOperation(Processor.getId(), new GetRecipientInfoOperation(client.getContext(), recipientID), recipientInfoObserver);
    }

    private void sendRegistration(UserHelper configModel) {
        Processor<RegistrationModel> processor = new Processor<>();
        // Cleared before starting, so a failure flag left by a previous attempt cannot suppress
        // onRegistration for this one.
        registrationFailed = false;
        processor.performOperation(Processor.getId(), new UpdateRegistrationOperation(client.getContext(), configModel), registrationObserver);
    }

    /**
     * The checks run in order, initialization first and then the listener, so when both are
     * missing NotInitializedException is the one thrown. A null or empty recipientID is not
     * checked and reaches the operation as given.
     */
    public void getRecipientDefinition(String recipientID) throws NotInitializedException, NullCallBackException {
        if( !client.isInitialized() ) {
            throw new NotInitializedException();
        }

        if( recipientDefinitionListener == null ) {
            throw new NullCallBackException();
        }

        requestRecipientDefinition( recipientID );
    }


    /**
     * The config is checked before initialization, so a null or invalid config throws
     * InvalidScanConfigException even on an uninitialized client. A missing registrationListener
     * is not an error; the outcome is simply not reported.
     */
    public void register() throws InvalidScanConfigException, NotInitializedException {
        if( config == null || !config.isValid() ) {
            throw new InvalidScanConfigException();
        }

        if( !client.isInitialized() ) {
            throw new NotInitializedException();
        }

        // build up the config model to be sent to the server
        UserHelper configModel = buildConfigModel();

        // send the registration to the server
        sendRegistration( configModel );
    }

    /**
     * Collects the constructor arguments. Each overloaded constructor sets one listener, the add
     * methods set either one, and a later call replaces an earlier value.
     */
    public static final class Builder {
        private PTCClient client;
        private PTCConfiguration config;

        private PTCRegistrationListener registrationListener;
        private PTCRecipientDefinitionListener recipientDefinitionListener;

        public Builder() {
        }

        public Builder(PTCClient client, PTCConfiguration config, PTCRecipientDefinitionListener recipientListener) {
            this.client = client;
            this.config = config;
            this.recipientDefinitionListener = recipientListener;
        }

        public Builder(PTCClient client, PTCConfiguration config, PTCRegistrationListener registrationListener) {
            this.client = client;
            this.config = config;
            this.registrationListener = registrationListener;
        }

        public Builder addRecipientDefinitionListener(PTCRecipientDefinitionListener recipientDefinitionListener) {
            this.recipientDefinitionListener = recipientDefinitionListener;
            return this;
        }

        public Builder addRegistrationListener(PTCRegistrationListener registrationListener) {
            this.registrationListener = registrationListener;
            return this;
        }

        /**
         * Only the client is validated here: a null or uninitialized client throws, while a null
         * config surfaces later as InvalidScanConfigException from register().
         */
        public PTCRegistration build() throws NotInitializedException {

            if( client == null || !client.isInitialized() ) {
                throw new NotInitializedException();
            }

            return new PTCRegistration(client, config, registrationListener, recipientDefinitionListener);
        }

        public Builder setClient(PTCClient client) {
            this.client = client;
            return this;
        }

        public Builder setConfig(PTCConfiguration config) {
            this.config = config;
            return this;
        }

    }

}
