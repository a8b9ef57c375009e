// Stand-in replacement for the chat SDK: the chat user, serialised to the logged-user file.
package org.ixnoto.android.core.users.models;

import java.io.Serializable;

public interface IChatUser extends Serializable {

    String getId();

    void setId(String id);

    String getEmail();

    void setEmail(String email);

    String getFullName();

    void setFullName(String fullName);

    void setFirstName(String firstName);

    void setLastName(String lastName);

    String getProfilePictureUrl();

    void setProfilePictureUrl(String profilePictureUrl);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);
}
