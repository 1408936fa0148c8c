// Stand-in: any user can hold an identity that another asks for.
package im.getsocial.sdk.communities;

public class ConflictUser extends User {
}
