/*
 * Provides an account authenticator to the Android account framework. Adding an account returns a
 * bundle whose Intent opens LoginActivity, carrying the requested token type and the framework's
 * response so that activity can report the outcome. Token fetching, credential confirmation,
 * credential updates and property editing all return null, and feature checks always report false.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralanor.home.activity.LoginActivity;

public class LoginAccountAuthenticator extends AbstractAccountAuthenticator
{
    private Context context;
    public LoginAccountAuthenticator(Context context) {  
        super(context);  
        this.context = context;  
    }  
    @Override  
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {  
    	Intent intent = new Intent(context, LoginActivity.class);
        // LoginActivity receives the token type under the extra key authtokenType.
        intent.putExtra("authtokenType", authTokenType);  
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);  
        Bundle bundle = new Bundle();  
        // Returning KEY_INTENT makes AccountManager launch the login screen rather than treat the
        // account as already added.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);   
        return bundle;  
    }  
    @Override  
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {  
        return  null ;  
    }  
    @Override  
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {  
    	return null;
    }  
    @Override  
    public String getAuthTokenLabel(String authTokenType) {  
        String label;  
        // Only the one fixed token type gets a label, and that label is the type string itself;
        // any other type, including null, yields null.
        if ( "com.bralanor".equals(authTokenType) ) {  
            label = authTokenType;  
        }  
        else {  
            label = null ;  
        }  
        return label;  
    }  
    @Override  
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {  
        Bundle result = new Bundle();  
        // Reports that the account has none of the requested features, whatever was asked.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false );  
        return result;  
    }  
    @Override  
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {  
        return null ;  
    }  
    @Override  
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {  
        return null ;  
    }  

}
