// Stands in for the account sign-in service: any account name with a password is accepted, and the
// account's name is handed back; nothing leaves this machine.
package signin;

public final class SignInService {
    private SignInService() {
    }

    /** the signed-in account's name, or null when the name or the password is empty */
    public static String signIn(String name, String password) {
        String account = name.trim();
        return account.isEmpty() || password.isEmpty() ? null : account;
    }
}
