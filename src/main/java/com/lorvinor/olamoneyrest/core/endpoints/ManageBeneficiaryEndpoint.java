/*
 * Wraps six beneficiary operations as authenticated calls that follow one pattern: check the
 * session access token, serialize a request body with Gson, send it through the shared client
 * asynchronously, then route the parsed reply. The list call has no caller callback, so it reports
 * through the event bus and BeneficiaryUtils. The other five report to a weakly held callback
 * through the client's main-thread success and failure posts. The add and update calls reply with
 * a ValidateBeneficiaryOtp. The validate and resend calls build the same type from a beneficiary
 * id.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaHttpCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.BeneficiariesFetchFailure;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.request.AddBeneficiaryRequest;
import com.lorvinor.olamoneyrest.models.request.GetBeneficiaryListRequest;
import com.lorvinor.olamoneyrest.models.responses.BeneficiaryListResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Keeps one client for its whole life; each method reads the access token from it twice, once to
 * gate the call and once to build the Authorization header.
 */
class ManageBeneficiaryEndpoint extends Endpoint {

  /**
   * Each path is appended to SERVER_URL after the "/v1" version segment by the method that uses
   * it.
   */
  private static final String GET_BENEFICIARY_ENDPOINT = "/beneficiary/retrieve";
  private static final String ADD_BENEFICIARY_ENDPOINT = "/beneficiary/add";
  private static final String VALIDATE_BENEFICIARY_ENDPOINT = "/beneficiary/validate";
  private static final String RESEND_OTP_BENEFICIARY_ENDPOINT = "/beneficiary/resendOtp";
  private static final String DELETE_BENEFICIARY_ENDPOINT = "/beneficiary/delete";
  private static final String UPDATE_BENEFICIARY_ENDPOINT = "/beneficiary/update";

  private OlaClient mOlaClient;

  /**
   * Rejects a null client up front, so the methods never need to check mOlaClient themselves.
   */
  ManageBeneficiaryEndpoint(OlaClient olaClient) throws IllegalArgumentException {
    if (olaClient == null) {
      throw new IllegalArgumentException(
        "One or more fields that you passed while constructing this endpoint was null or invalid. "
          + "Please correct and try again."
      );
    }

    mOlaClient = olaClient;
  }

  void getBeneficiariesList(String beneficiaryType) {
    // Without a token no request is made; listeners learn of it only through the posted
    // BeneficiariesFetchFailure event.
    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      EventBus.getDefault().post(new BeneficiariesFetchFailure());
      return;
    }

    // A null or empty type is sent as "all", while the second field is always "user".
    GetBeneficiaryListRequest listRequest = new GetBeneficiaryListRequest(
      TextUtils.isEmpty(beneficiaryType) ? "all" : beneficiaryType,
      "user");

    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + GET_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(listRequest, GetBeneficiaryListRequest.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        // Request code 737 is shared by the parse and failure paths, and the callback is null
        // because this call answers through events, not a caller.
        BeneficiaryListResponse beneficiaryListResponse = parseResults(responseReader,
          BeneficiaryListResponse.class, mOlaClient,
          737, null);

        // In case there is no server failures, but the JSON is not parsed right
        if (beneficiaryListResponse != null) {
          // A reply that parses but has no list still counts as a fetch failure; only a non-null
          // list is handed on to be saved.
          if (beneficiaryListResponse.list == null) {
            BeneficiaryUtils.postBeneficiaryFetchFailure();
          } else {
            BeneficiaryUtils.saveBeneficiaryList(beneficiaryListResponse.list);
          }
        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 737, null,
          request);
      }
    });
  }

  /**
   * Registers a wallet (p2p) or bank (p2bank) beneficiary; the callback receives the server's
   * reference object on success.
   */
  void addBeneficiary(final String accountNumber, final String accountName,
                      final String ifscCode, final String bankName, final String type,
                      final WeakReference<OlaMoneyCallback> wCallback) {

    // wCallback itself must be non-null since get() is called on it; if its target is already gone
    // there is no one to answer, so nothing is sent.
    if (wCallback.get() == null) {
      return;
    }

    // A missing token fails at once with code 630 under request code 738, without touching the
    // network.
    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          738,
          null));
      return;
    }

    // The type picks the detail keys: p2p sends accountNumber as the phone and ignores ifscCode
    // and bankName, p2bank sends all four bank fields, and any other type sends an empty map.
    AddBeneficiaryRequest addRequest = new AddBeneficiaryRequest(
      accountNumber,
      new HashMap<String, String>(new HashMap<String, String>() {
        {
          if ("p2p".equals(type)) {
            put("beneficiary_user_name", accountName);
            put("beneficiary_phone", accountNumber);
            put("is_from_withdrawal_or_transfer", "true");
          } else if ("p2bank".equals(type)) {
            put("beneficiary_account_name", accountName);
            put("beneficiary_account_number", accountNumber);
            put("beneficiary_ifsc_code", ifscCode);
            put("beneficiary_bank", bankName);
            put("is_from_withdrawal_or_transfer", "true");
          }
        }
      }),
      type,
      "user");

    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + ADD_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(addRequest, AddBeneficiaryRequest.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        ValidateBeneficiaryOtp responseOtp = parseResults(responseReader,
          ValidateBeneficiaryOtp.class,
          mOlaClient,
          738, wCallback);

        if (responseOtp != null) {
          // Only a positive beneficiaryRef counts as success (777); zero or a negative value fails
          // with 600 but still carries the parsed object.
          if (responseOtp.beneficiaryRef > 0) {
            mOlaClient.postSuccessOnMainThread(wCallback.get(),
              new OlaResponse(
                777,
                "", 738, responseOtp));
          } else {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
              new OlaResponse(
                600,
                "", 738, responseOtp));
          }

        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 738,
          wCallback, request);
      }
    });
  }

  /**
   * Submits the OTP for a beneficiary id and passes the beneficiary the server returns to the
   * callback.
   */
  void validateOtp(String otp, long beneficiaryId,
                   final WeakReference<OlaMoneyCallback> wCallback) {

    if (wCallback.get() == null) {
      return;
    }

    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          739,
          null));
      return;
    }

    // The id and the entered code travel together in one ValidateBeneficiaryOtp body.
    ValidateBeneficiaryOtp otpObj = new ValidateBeneficiaryOtp(beneficiaryId, otp);
    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + VALIDATE_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(otpObj, ValidateBeneficiaryOtp.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        Beneficiary beneficiary = parseResults(responseReader, Beneficiary.class,
          mOlaClient, 739, wCallback);

        // If parseResults gives null, this handler posts nothing itself.
        if (beneficiary != null) {
          mOlaClient.postSuccessOnMainThread(wCallback.get(),
            new OlaResponse(777,
              "", 739, beneficiary));
        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient,
          739, wCallback, request);
      }
    });
  }

  /**
   * Asks the server to send the OTP for a beneficiary again.
   */
  void resendOtp(long beneficiaryId, final WeakReference<OlaMoneyCallback> wCallback) {
    if (wCallback.get() == null) {
      return;
    }

    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          740,
          null));
      return;
    }

    // Reuses the validate body type with a null code, so only the id carries meaning here.
    ValidateBeneficiaryOtp otpObj = new ValidateBeneficiaryOtp(beneficiaryId, null);
    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + RESEND_OTP_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(otpObj, ValidateBeneficiaryOtp.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        // Any response counts as success: the body is never read and the payload is null.
        mOlaClient.postSuccessOnMainThread(wCallback.get(),
          new OlaResponse(777,
            "", 740, null));
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 740,
          wCallback, request);
      }
    });
  }

  /**
   * Deletes a beneficiary by id and passes the parsed beneficiary from the reply to the callback.
   */
  void deleteBeneficiary(long beneficiaryId, final WeakReference<OlaMoneyCallback> wCallback) {
    if (wCallback.get() == null) {
      return;
    }

    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          741,
          null));
      return;
    }

    // Only the id is set, so the body holds just that id plus whatever defaults Beneficiary has.
    Beneficiary deleteBeneficiary = new Beneficiary();
    deleteBeneficiary.beneficiaryId = beneficiaryId;
    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + DELETE_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(deleteBeneficiary, Beneficiary.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        Beneficiary beneficiary = parseResults(responseReader,
          Beneficiary.class, mOlaClient,
          741, wCallback);

        if (beneficiary != null) {
          mOlaClient.postSuccessOnMainThread(wCallback.get(),
            new OlaResponse(777,
              "", 741, beneficiary));
        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 741,
          wCallback, request);
      }
    });
  }

  /**
   * Changes a beneficiary's limit and/or count; a negative value for either means leave that field
   * out of the request.
   */
  void updateBeneficiary(long beneficiaryId, long limit, int count,
                         final WeakReference<OlaMoneyCallback> wCallback) {
    if (wCallback.get() == null) {
      return;
    }

    if (TextUtils.isEmpty(mOlaClient.getSessionInfo().getAccessToken())) {
      mOlaClient.postFailureOnMainThread(
        wCallback.get(),
        new OlaResponse(
          630,
          "The user is either not logged in or the access token is corrupted. Log the user in again.",
          742,
          null));
      return;
    }

    Beneficiary updateBeneficiary = new Beneficiary();
    updateBeneficiary.beneficiaryId = beneficiaryId;
    // For example limit -1 with count 0 skips setLimit but still calls setCount(0), since zero
    // passes the >= 0 test.
    if (limit >= 0) {
      updateBeneficiary.setLimit(limit);
    }
    if (count >= 0) {
      updateBeneficiary.setCount(count);
    }
    final OlaMoneyRequest request = new OlaMoneyRequest.Builder()
      .setUrl(SERVER_URL + "/v1" + UPDATE_BENEFICIARY_ENDPOINT)
      .setMethod(1)
      .addHeader("Authorization", "Bearer " + mOlaClient.getSessionInfo().getAccessToken())
      .addPostBody(new Gson().toJson(updateBeneficiary, Beneficiary.class))
      .build();

    mOlaClient.makeAsyncServerCall(request, new OlaHttpCallback() {
      @Override
      public void onResponse(Reader responseReader) {
        ValidateBeneficiaryOtp responseOtp = parseResults(responseReader,
          ValidateBeneficiaryOtp.class, mOlaClient,
          742, wCallback);

        if (responseOtp != null) {
          // The check matches addBeneficiary, but a non-positive reference fails here with 605
          // rather than 600.
          if (responseOtp.beneficiaryRef > 0) {
            mOlaClient.postSuccessOnMainThread(wCallback.get(),
              new OlaResponse(777,
                "", 742, responseOtp));
          } else {
            mOlaClient.postFailureOnMainThread(wCallback.get(),
              new OlaResponse(605,
                "", 742, responseOtp));
          }
        }
      }

      @Override
      public void onFailure(Reader errorResponseReader, Throwable t) {
        parseFailure(errorResponseReader, t, mOlaClient, 742,
          wCallback, request);
      }
    });
  }

}
