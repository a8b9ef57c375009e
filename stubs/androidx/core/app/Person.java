// Stand-in for androidx.core (Person), written from the project's callers.
package androidx.core.app;

import android.os.Bundle;

/** A person in a conversation notification: a name, and a uri, key and flags that identify them. */
public class Person {

    private static final String NAME_KEY = "name";
    private static final String URI_KEY = "uri";
    private static final String KEY_KEY = "key";
    private static final String IS_BOT_KEY = "isBot";
    private static final String IS_IMPORTANT_KEY = "isImportant";

    private final CharSequence name;
    /** The person's uri, such as a contact lookup uri or a {@code mailto:} or {@code tel:} uri. */
    private final String uri;
    private final String key;
    private final boolean isBot;
    private final boolean isImportant;

    Person(Builder builder) {
        name = builder.mName;
        uri = builder.mUri;
        key = builder.mKey;
        isBot = builder.mIsBot;
        isImportant = builder.mIsImportant;
    }

    public CharSequence getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getKey() {
        return key;
    }

    public boolean isBot() {
        return isBot;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public Builder toBuilder() {
        return new Builder().setName(name).setUri(uri).setKey(key).setBot(isBot).setImportant(isImportant);
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putCharSequence(NAME_KEY, name);
        result.putString(URI_KEY, uri);
        result.putString(KEY_KEY, key);
        result.putBoolean(IS_BOT_KEY, isBot);
        result.putBoolean(IS_IMPORTANT_KEY, isImportant);
        return result;
    }

    public static Person fromBundle(Bundle bundle) {
        return new Builder()
                .setName(bundle.getCharSequence(NAME_KEY))
                .setUri(bundle.getString(URI_KEY))
                .setKey(bundle.getString(KEY_KEY))
                .setBot(bundle.getBoolean(IS_BOT_KEY))
                .setImportant(bundle.getBoolean(IS_IMPORTANT_KEY))
                .build();
    }

    public android.app.Person toAndroidPerson() {
        return new android.app.Person.Builder()
                .setName(name)
                .setUri(uri)
                .setKey(key)
                .setBot(isBot)
                .setImportant(isImportant)
                .build();
    }

    public static Person fromAndroidPerson(android.app.Person person) {
        return new Builder()
                .setName(person.getName())
                .setUri(person.getUri())
                .setKey(person.getKey())
                .setBot(person.isBot())
                .setImportant(person.isImportant())
                .build();
    }

    public static class Builder {
        CharSequence mName;
        String mUri;
        String mKey;
        boolean mIsBot;
        boolean mIsImportant;

        public Builder() {
        }

        public Builder setName(CharSequence name) {
            mName = name;
            return this;
        }

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setKey(String key) {
            mKey = key;
            return this;
        }

        public Builder setBot(boolean bot) {
            mIsBot = bot;
            return this;
        }

        public Builder setImportant(boolean important) {
            mIsImportant = important;
            return this;
        }

        public Person build() {
            return new Person(this);
        }
    }
}
