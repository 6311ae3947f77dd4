// Stand-in for the Pangle token SDK's internal handler PglBufferListener: PglTokenManager registers it with
// PglDispatcher; the SDK's work is not stood in, so it holds nothing.
package token.pgl;

public class PglBufferListener {
}
