// Stand-in for androidx.core (Person), written from the project's callers.
package androidx.core.app;

import android.os.Bundle;

/** A person in a conversation notification: a name, and a uri and key that identify them. */
public class Person {

    private static final String NAME_KEY = "name";
    private static final String URI_KEY = "uri";
    private static final String KEY_KEY = "key";

    private final CharSequence name;
    /** The person's uri, such as a contact lookup uri or a {@code mailto:} or {@code tel:} uri. */
    private final String uri;
    private final String key;

    Person(Builder builder) {
        name = builder.mName;
        uri = builder.mUri;
        key = builder.mKey;
    }

    public String getUri() {
        return uri;
    }

    Bundle toBundle() {
        Bundle result = new Bundle();
        result.putCharSequence(NAME_KEY, name);
        result.putString(URI_KEY, uri);
        result.putString(KEY_KEY, key);
        return result;
    }

    static Person fromBundle(Bundle bundle) {
        return new Builder()
                .setName(bundle.getCharSequence(NAME_KEY))
                .setUri(bundle.getString(URI_KEY))
                .setKey(bundle.getString(KEY_KEY))
                .build();
    }

    android.app.Person toAndroidPerson() {
        return new android.app.Person.Builder()
                .setName(name)
                .setUri(uri)
                .setKey(key)
                .build();
    }

    static Person fromAndroidPerson(android.app.Person person) {
        return new Builder()
                .setName(person.getName())
                .setUri(person.getUri())
                .setKey(person.getKey())
                .build();
    }

    public static class Builder {
        CharSequence mName;
        String mUri;
        String mKey;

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

        public Person build() {
            return new Person(this);
        }
    }
}
