// Stand-in for the marshmallow permission helper's callback (its host can't be reached here).
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
