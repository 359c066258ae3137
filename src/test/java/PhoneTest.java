import org.junit.After;

/** A test of the game in the emulator: each test starts its own phone, which ends with the test. */
public abstract class PhoneTest
{
  Phone phone;
  
  @After
  public void close()
  {
    if (phone != null) {
      phone.close();
    }
  }
}
