/*
 * With an account signed in, writes the account's name and photo URL under id/<code> and the code
 * under users/<code>/uid, starts AppService and opens JoinFriends; signed out, it writes and
 * starts nothing. Either way it finishes at once, so it does not stay behind the next screen.
 */
package cell47.com.apnatime.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cell47.com.apnatime.service.AppService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Launcher: registers the signed-in account's code so that friends can join it, keeps the usage
 * upload scheduled and opens the circle.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The code is the uid's first seven characters, e.g. asha123-uid gives asha123; a
            // shorter uid throws.
            String code = user.getUid().substring(0, 7);
            DatabaseReference root = FirebaseDatabase.getInstance().getReference();
            root.child("id").child(code).child("name").setValue(user.getDisplayName());
            root.child("id").child(code).child("url").setValue(String.valueOf(user.getPhotoUrl()));
            root.child("users").child(code).child("uid").setValue(code);

            startService(new Intent(this, AppService.class));
            startActivity(new Intent(this, JoinFriends.class));
        }
        finish();
    }
}
