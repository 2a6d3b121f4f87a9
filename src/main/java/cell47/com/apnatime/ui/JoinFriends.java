/*
 * Lets the signed-in user link with a friend by typing the friend's seven-character code, and
 * lists the friends already linked along with their usage and last-update time. A click on the
 * join button checks connectivity and a locally stored circle count. It then searches the children
 * of "users" for a value equal to the entered code, reads the friend's name and photo URL from
 * "id", and writes matching entries under "circles" for both users before raising the stored
 * count. The list is driven by a FirebaseRecyclerAdapter over this user's "circles" node, and each
 * row attaches further listeners on that friend's "usage" and "timestamp". The uid field must be
 * set in onCreate before onStart builds the adapter, and the "startcheck" preferences hold the
 * count and premium flag that the click handler reads.
 */
package cell47.com.apnatime.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cell47.com.apnatime.AppConst;
import cell47.com.apnatime.R;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fields are shared between the click handler set up in onCreate, the adapter built in onStart and
 * the cleanup in onDestroy.
 */
public class JoinFriends extends AppCompatActivity {
    /**
     * Hold the friend's name and photo URL read from "id" during a join; name is reset to null
     * once the writes are issued.
     */
    String name;
    /**
     * The first seven characters of the Firebase uid, used as this user's short code and as the
     * key of their node under "circles".
     */
    String uid;
    String url;
    EditText etid;
    Button bjoin;
    /**
     * Captured on each join click and read later by asynchronous listeners, so a newer click
     * changes the code that any still-attached listener compares against.
     */
    String joinid;
    DatabaseReference refjoinid, refusers, refid;
    /**
     * The "users" child listener from the latest join attempt, kept so it can be detached before
     * the next attempt and in onDestroy.
     */
    ChildEventListener joinlistener;
    /**
     * Set to true when a join finds its code as a key under "id".
     */
    boolean flag = false;
    ProgressDialog pd;
    SharedPreferences sharedPreferences;
    /**
     * Copy of the stored count, refreshed at the start of every click.
     */
    int circlecount = 0;
    CircularImageView nofriends;
    ProgressBar progressBarjf;
    FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    FirebaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * requestWindowFeature has to run before setContentView; Android throws if the window feature
     * is requested after content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_join_friends);

        //for fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The "startcheck" file stores "circlecount" and "premium"; the editor is final so the
        // anonymous listeners below can write through it.
        sharedPreferences = getSharedPreferences("startcheck", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        etid = findViewById(R.id.etid);
        bjoin = findViewById(R.id.bjoin);
        refjoinid = FirebaseDatabase.getInstance().getReference().child("circles");
        refusers = FirebaseDatabase.getInstance().getReference().child("users");
        refid = FirebaseDatabase.getInstance().getReference().child("id");

        // Shown while a join lookup runs and dismissed on a match or on a code of the wrong
        // length.
        pd = new ProgressDialog(this);
        pd.setMessage("Checking the code..");

        progressBarjf = findViewById(R.id.progressbarjf);
        nofriends = findViewById(R.id.ivnofriends);

        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Requires a signed-in user, since getCurrentUser is dereferenced directly; the join check
        // below accepts only codes of exactly this seven-character length.
        uid = currentUser.getUid().substring(0, 7);

        getSupportActionBar().setTitle("Your Code : " + currentUser.getUid().substring(0, 7));


        // With a count of 0 the spinner is swapped for the empty image at once; otherwise the
        // spinner stays until the adapter binds its first row.
        if (sharedPreferences.getInt("circlecount", 0) == 0) {
            progressBarjf.setVisibility(View.GONE);
            nofriends.setVisibility(View.VISIBLE);

            Snackbar.make(findViewById(android.R.id.content), "No friend connected in your circle.Add now!", Snackbar.LENGTH_LONG).show();

        }

        // At 2 or more, an existing "share" entry for this code drops the count to -10, which
        // reopens the free limit: counting up from -10 by one per join, the values -10 through 1
        // are all below 2, so twelve more joins pass before the limit applies again.
        if (sharedPreferences.getInt("circlecount", 0) >= 2) {
            FirebaseDatabase.getInstance().getReference().child("share").child(currentUser.getUid().substring(0, 7)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        editor.putInt("circlecount", -10);
                        editor.apply();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // The free path and the premium path run the same lookup and writes; only the free path
        // enforces the count limit.
        bjoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Re-read on every click because completed joins raise the stored value
                // asynchronously.
                circlecount = sharedPreferences.getInt("circlecount", 0);
                if (isNetworkAvailable(JoinFriends.this)) {
                    // A "premium" value of 0 takes the limited path; any other value skips the
                    // count check.
                    if (sharedPreferences.getInt("premium", 0) == 0) {

                        if (circlecount < 2) {
                            pd.show();
                            hideKeyboardFrom(JoinFriends.this, view);
                            joinid = etid.getText().toString();
                            // Any other length is rejected before touching the database.
                            if (joinid.length() == 7) {
                                // Only one search runs at a time; a leftover listener would also
                                // read the updated joinid and could write the link again.
                                if (joinlistener != null) refusers.removeEventListener(joinlistener);
                                // A child listener calls onChildAdded once for every existing
                                // child of "users" and again for each child added later, so the
                                // search keeps running until it is detached.
                                joinlistener = refusers.addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                        // Each direct child value of a user node is compared with
                                        // the code, so a match on any field of that node counts;
                                        // the loop stops at the first match.
                                        for (DataSnapshot d : dataSnapshot.getChildren()) {

                                            if (d.getValue().equals(joinid)) {
                                                // One-shot read of the whole "id" node, scanning
                                                // keys for the code; the matching entry must have
                                                // "name" and "url" children for toString to succeed.
                                                refid.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                        for (DataSnapshot c : dataSnapshot.getChildren()) {
                                                            if (c.getKey().equals(joinid)) {
                                                                flag = true;
                                                                name = c.child("name").getValue().toString();
                                                                url = c.child("url").getValue().toString();

                                                                // Writes a mirror pair, circles/<mine>/<theirs> and
                                                                // circles/<theirs>/<mine>, so each user's list shows
                                                                // the other; every field is a separate setValue
                                                                // call.
                                                                refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("uid").setValue(joinid);
                                                                refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("name").setValue(name);
                                                                refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("url").setValue(url);

                                                                // The friend's copy gets this user's display name,
                                                                // photo URL and short code, the same three fields
                                                                // read from "id" for the friend.
                                                                refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("name").setValue(currentUser.getDisplayName());
                                                                refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("url").setValue(currentUser.getPhotoUrl().toString());
                                                                refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("uid").setValue(currentUser.getUid().substring(0, 7));

                                                                name = null;

                                                                // Increments the stored value rather than the
                                                                // circlecount field, so joins that complete in the
                                                                // meantime are counted too.
                                                                editor.putInt("circlecount", sharedPreferences.getInt("circlecount", 0) + 1);
                                                                editor.apply();
                                                                break;
                                                            }
                                                        }

                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                                // These run as soon as the "id" read is requested,
                                                // before its result arrives.
                                                etid.setText("");
                                                Toast.makeText(JoinFriends.this, "Added to your circle", Toast.LENGTH_SHORT).show();
                                                pd.dismiss();

                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                    }

                                    @Override
                                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                    }

                                    @Override
                                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });


                            } else {
                                // Dismiss here because no listener will close the dialog on this
                                // path.
                                pd.dismiss();
                                Toast.makeText(JoinFriends.this, "Enter the 7 digit alphaNumeric code", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // Indefinite snackbar stays until dismissed; its Share action sends
                            // the same invite text as the menu item.
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), "Share with your friends to continue", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Share", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // share_desc is used as a format pattern below, filled
                                            // with AppConst.GP_DETAIL_PREFIX and the package name;
                                            // the appended code text becomes part of that pattern.
                                            String toSend = getResources().getString(R.string.share_desc) + " You Can Compete with me using this code: " + currentUser.getUid().substring(0, 7);
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), toSend, AppConst.GP_DETAIL_PREFIX, "cell47.com.apnatime"));
                                            sendIntent.setType("text/plain");
                                            startActivity(sendIntent);

                                        }
                                    });
                            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                            snackbar.show();
                            Toast.makeText(JoinFriends.this, " Limit exceeded ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Premium path: identical lookup and writes with no count limit, though
                        // the stored count is still incremented on each join.
                        pd.show();
                        hideKeyboardFrom(JoinFriends.this, view);
                        joinid = etid.getText().toString();
                        if (joinid.length() == 7) {
                            // Same single-listener rule as on the free path.
                            if (joinlistener != null) refusers.removeEventListener(joinlistener);
                            joinlistener = refusers.addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                    for (DataSnapshot d : dataSnapshot.getChildren()) {

                                        // First matching value in a user node triggers the "id"
                                        // lookup, as on the free path.
                                        if (d.getValue().equals(joinid)) {
                                            refid.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                    for (DataSnapshot c : dataSnapshot.getChildren()) {
                                                        if (c.getKey().equals(joinid)) {
                                                            flag = true;
                                                            name = c.child("name").getValue().toString();
                                                            url = c.child("url").getValue().toString();

                                                            // Same mirrored writes under both users' "circles"
                                                            // nodes.
                                                            refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("uid").setValue(joinid);
                                                            refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("name").setValue(name);
                                                            refjoinid.child(currentUser.getUid().substring(0, 7)).child(joinid).child("url").setValue(url);

                                                            refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("name").setValue(currentUser.getDisplayName());
                                                            refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("url").setValue(currentUser.getPhotoUrl().toString());
                                                            refjoinid.child(joinid).child(currentUser.getUid().substring(0, 7)).child("uid").setValue(currentUser.getUid().substring(0, 7));

                                                            name = null;
                                                            // Increments the stored value so the count stays
                                                            // current if the premium flag is later cleared.
                                                            editor.putInt("circlecount", sharedPreferences.getInt("circlecount", 0) + 1);
                                                            editor.apply();
                                                            break;
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                            etid.setText("");
                                            Toast.makeText(JoinFriends.this, "Added to your circle", Toast.LENGTH_SHORT).show();
                                            pd.dismiss();

                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                }

                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        } else {
                            // Dismiss here because no listener will close the dialog on this path.
                            pd.dismiss();
                            Toast.makeText(JoinFriends.this, "Enter the 7 digit alphaNumeric code", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // No dialog is shown on this path, so none needs dismissing.
                    Toast.makeText(JoinFriends.this, " Not Connected to the internet", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }


    /**
     * Relies on uid having been set in onCreate; the adapter is rebuilt on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mDatabase = FirebaseDatabase.getInstance().getReference().child("circles").child(uid);
        // Binds each child of circles/<uid> to a joincirclervhelp row as a Circlegetset, with
        // children ordered by their "usage" value.
        adapter = new FirebaseRecyclerAdapter<Circlegetset, JoinFriends.BlogViewHolder>(Circlegetset.class, R.layout.joincirclervhelp, JoinFriends.BlogViewHolder.class, mDatabase.orderByChild("usage")) {

            // Runs for every row bound; values missing from the entry leave the corresponding view
            // unchanged.
            @Override
            protected void populateViewHolder(final JoinFriends.BlogViewHolder viewHolder, Circlegetset circlegetset, int position) {

                viewHolder.setUrl(circlegetset.getUrl());
                if (circlegetset.getName() != null) {
                    viewHolder.setUserName(circlegetset.getName());
                }
                // The first bound row proves the circle is not empty, so it clears both
                // placeholders.
                if (progressBarjf.getVisibility() == View.VISIBLE) {
                    progressBarjf.setVisibility(View.GONE);
                }

                if (nofriends.getVisibility() == View.VISIBLE) {
                    nofriends.setVisibility(View.GONE);
                }

                // addValueEventListener stays attached and fires on every change to the friend's
                // usage under "users", keyed by the short code stored in the entry; each bind
                // attaches a new listener.
                FirebaseDatabase.getInstance().getReference().child("users").child(circlegetset.getUid()).child("usage").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The raw value is passed as text and parsed into minutes by the
                            // holder.
                            viewHolder.setUsage(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


                // Same live subscription for the friend's "timestamp" value.
                FirebaseDatabase.getInstance().getReference().child("users").child(circlegetset.getUid()).child("timestamp").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            viewHolder.setTimestamp(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

        };

        // Attaching the adapter starts its query against the circle node.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the join search so it stops reacting to new "users" children after the screen
        // is gone.
        if (joinlistener != null) refusers.removeEventListener(joinlistener);
    }


    /**
     * Looks up its views inside the row on every setter call instead of caching them.
     */
    public static class BlogViewHolder extends RecyclerView.ViewHolder {
        View mView;

        /**
         * Keeps the inflated row so the setters can find its child views by id.
         */
        public BlogViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
        }

        public void setUserName(String name) {
            TextView tvname = mView.findViewById(R.id.tvname);
            tvname.setText(name);

        }

        /**
         * Treats usage as whole milliseconds; integer division floors to minutes, so "150000"
         * shows "2 min.", and non-integer text throws NumberFormatException.
         */
        public void setUsage(String usage) {
            TextView tvusage = mView.findViewById(R.id.tvusage);
            if (usage != null) {
                tvusage.setText(Integer.parseInt(usage) / 60000 + " min.");
            }
        }

        public void setUrl(String url) {
            // A null URL leaves whatever image the recycled row already held; load errors thrown
            // by Picasso are caught and printed.
            if (url != null) {
                ImageView img = mView.findViewById(R.id.userpic);
                try {
                    Picasso.get().load(url).into(img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Treats the timestamp as seconds since the epoch and multiplies by 1000 for Calendar, so
         * "90" becomes 90000 ms.
         */
        public void setTimestamp(String timestamp) {
            TextView tvtimestamp = mView.findViewById(R.id.tvlastupdate);
            if (timestamp != null) {
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTimeInMillis(Long.parseLong(timestamp) * 1000L);
                // "hh" is the 12-hour clock with no AM/PM marker, so 09:30 and 21:30 both show as
                // 09:30.
                String date = DateFormat.format("hh:mm on dd/MM", cal).toString();
                tvtimestamp.setText("till " + date);

            } else tvtimestamp.setText("till- at NA");
        }
    }

    /**
     * Inflates the share menu, which holds the shareCode item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // shareCode builds the same invite text as the snackbar action, using the current user's
        // seven-character code.
        switch (item.getItemId()) {
            case R.id.shareCode:
                FirebaseUser currentUser = mAuth.getCurrentUser();
                String toSend = getResources().getString(R.string.share_desc) + " You Can Compete with me using this code: " + currentUser.getUid().substring(0, 7);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The same format pattern and arguments as in the snackbar action, so both invites
                // read identically.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), toSend, AppConst.GP_DETAIL_PREFIX, "cell47.com.apnatime"));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

        }


        // The superclass result is returned for every item, including after the share intent
        // starts.
        return super.onOptionsItemSelected(item);
    }

    //method to check connectivity
    private static boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists and reports itself connected; no active
        // network gives false without checking isConnected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    //hide the keyboard
    public static void hideKeyboardFrom(Context context, View view) {
        // Uses the clicked view's window token to close the soft keyboard before the dialog
        // appears; flag 0 means no extra hide conditions.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
