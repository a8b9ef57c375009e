/*
 * Reads a user's permission string once and reports it to a ServiceNameCallback. An existing value
 * is passed through unchanged. A missing or null value is first written as "" at
 * users/<userId>/permissions and then reported as "", so a successful read always hands the caller
 * a string. A cancelled read calls onFailure with the user id.
 */
package app.pubsub;

public class PermissionsListener implements com.google.firebase.database.ValueEventListener {
    public final PubSubHelper.ServiceNameCallback permissionsCallback;
    public final String userId;

    public PermissionsListener(PubSubHelper.ServiceNameCallback callback, String userId) {
        this.permissionsCallback = callback;
        this.userId = userId;
    }

    @Override // ValueEventListener
    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
        if (snapshot.exists() && snapshot.getValue() != null) {
            String permissionString = snapshot.getValue(String.class);
            PubSubHelper.ServiceNameCallback serviceNameCallback = this.permissionsCallback;
            if (serviceNameCallback != null) {
                serviceNameCallback.onSuccess(this.userId, permissionString);
                return;
            }
            return;
        }
        // The default goes to users/<userId>/permissions under PubSubHelper.rootRef, no matter
        // where this listener was attached.
        com.google.firebase.database.DatabaseReference rootRef = PubSubHelper.rootRef.child("users").child(this.userId).child("permissions");
        // The write is not awaited; the callback below receives "" whether or not the write
        // succeeds.
        rootRef.setValue("");
        PubSubHelper.ServiceNameCallback serviceNameCallback2 = this.permissionsCallback;
        if (serviceNameCallback2 != null) {
            serviceNameCallback2.onSuccess(this.userId, "");
        }
    }

    @Override // ValueEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
        PubSubHelper.ServiceNameCallback serviceNameCallback = this.permissionsCallback;
        if (serviceNameCallback == null) {
            return;
        }
        serviceNameCallback.onFailure(this.userId);
    }
}
