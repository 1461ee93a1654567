// Stand-in for the Juspay HyperSDK, which no registry serves: the handler the SDK passes along
// with each event. The project uses it as a type only.
package in.juspay.hypersdk.data;

public interface JuspayResponseHandler {
}
