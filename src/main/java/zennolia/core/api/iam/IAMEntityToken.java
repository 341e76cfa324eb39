/*
 * Immutable value holding a session token, a refresh token and the session token's expiry time.
 * The constructor sets all three once and nothing changes them afterwards. equals compares all
 * three values, and toString prints them in one line.
 */
package zennolia.core.api.iam;

public class IAMEntityToken
{
    private final String m_sessionToken;
    private final String m_refreshToken;
    private final long m_sessionTokenExpiryTime;

    public IAMEntityToken(String sessionToken, String refreshToken, long sessionTokenExpiryTime)
    {
        m_sessionToken = sessionToken;
        m_refreshToken = refreshToken;
        m_sessionTokenExpiryTime = sessionTokenExpiryTime;
    }

    public String getSessionToken()
    {
        return m_sessionToken;
    }

    public String getRefreshToken()
    {
        return m_refreshToken;
    }

    public long getSessionTokenExpiryTime()
    {
        return m_sessionTokenExpiryTime;
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null, so comparing with null returns false rather than throwing.
        if (!(obj instanceof IAMEntityToken))
            return false;

        IAMEntityToken other = (IAMEntityToken) obj;
        // Calls equals on this object's own tokens, so these must be non-null; null tokens on the
        // other object just make the result false.
        return m_sessionToken.equals(other.getSessionToken()) && m_refreshToken.equals(other.getRefreshToken()) && m_sessionTokenExpiryTime == other.getSessionTokenExpiryTime();
    }

    @Override
    public String toString()
    {
        return String.format("SessionToken: %s. refreshToken: %s. ExpiryTime: %d", m_sessionToken, m_refreshToken, m_sessionTokenExpiryTime);
    }
}
