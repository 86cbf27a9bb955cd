package uk.co.brisalin.artio.fixt.decoder;

import uk.co.brisalin.artio.dictionary.Generated;

@Generated("uk.co.brisalin.artio")
@SuppressWarnings("unused")
public interface DictionaryAcceptor
{
    void onHeartbeat(HeartbeatDecoder heartbeat);

    void onTestRequest(TestRequestDecoder testRequest);

    void onResendRequest(ResendRequestDecoder resendRequest);

    void onReject(RejectDecoder reject);

    void onSequenceReset(SequenceResetDecoder sequenceReset);

    void onLogout(LogoutDecoder logout);

    void onLogon(LogonDecoder logon);
}
