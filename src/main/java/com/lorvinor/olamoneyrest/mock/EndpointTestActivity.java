/*
 * Shows the results of balance and saved-card requests on screen, using three buttons and one
 * result text view. onCreate gets the shared OlaClient, wires the views and creates a Handler on
 * the main looper. Results reach the screen only as Messages sent to that handler. The Message's
 * what code picks the request kind, and the "which" string in its data Bundle picks the success,
 * fail or IOError text.
 */
package com.lorvinor.olamoneyrest.mock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

public class EndpointTestActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Message.what codes. The value a sender puts in msg.what must be one of these for
     * handleMessage to show anything.
     */
    private final static int GET_BALANCE = 10;
    private final static int GET_CARD = 20;
    private final static int SAVE_CARD = 30;

    Button getBalanceButton;
    Button getCreditCardButton;
    Button saveCreditCardButton;
    TextView resultTextField;
    UiThreadHandler uiThreadHandler;
    OlaClient olaClient;
    Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endpoint_test);
        // Gets the shared client with the application context rather than this activity.
        olaClient = OlaClient.getInstance(this.getApplicationContext());
        Looper looper = Looper.getMainLooper();
        // The handler is bound to the main looper, so handleMessage runs on the UI thread even
        // when a Message is posted from a background thread, which lets it touch resultTextField
        // directly.
        uiThreadHandler = new UiThreadHandler(looper);
        data = new Bundle();

        getBalanceButton  = (Button)findViewById(R.id.get_balance);
        getCreditCardButton = (Button)findViewById(R.id.get_cc);
        saveCreditCardButton = (Button)findViewById(R.id.save_cc);
        resultTextField = (TextView)findViewById(R.id.result_text);

        // All three buttons send their clicks to this activity's onClick.
        getBalanceButton.setOnClickListener(this);
        getCreditCardButton.setOnClickListener(this);
        saveCreditCardButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Turns a result Message into text in resultTextField, and must be created on a Looper that
     * owns the views.
     */
    private class UiThreadHandler extends Handler {

        public UiThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String status = data.getString("status");
            String message = data.getString("message");
            String which = data.getString("which");
            switch (msg.what) {

                case GET_BALANCE: {
                    if(which.equals("success")){
                        resultTextField.setText("Get Balance with cash success \n" + status + "\n" +message);
                    } else if(which.equals("fail")){
                        resultTextField.setText("Get Balance with cash failed \n " + status + "\n" +message);
                    } else if(which.equals("IOError")){
                        // The IOError text carries only the message, since no status is shown for
                        // a transport failure.
                        resultTextField.setText("Get Balance with cash IOException \n " + message);
                    }
                    break;
                }

                case GET_CARD: {
                    if(which.equals("success")){
                        // Card success shows only the message, with no status line.
                        resultTextField.setText("Got cards\n" + message);
                    } else if(which.equals("fail")){
                        resultTextField.setText("Get Cards with cash failed \n " + status + "\n" +message);
                    } else if(which.equals("IOError")){
                        resultTextField.setText("Get Cards with cash IOException \n " + message);
                    }
                    break;
                }

                case SAVE_CARD: {
                    if(which.equals("success")){
                        resultTextField.setText("Card Saved\n" + message);
                    } else if(which.equals("fail")){
                        resultTextField.setText("Save Cards with cash failed \n " + status + "\n" +message);
                    } else if(which.equals("IOError")){
                        resultTextField.setText("Save Cards with cash IOException \n " + message);
                    }

                    break;
                }
            }
        }
    }
}
