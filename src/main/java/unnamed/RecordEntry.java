/*
 * Holds seven text values of one record in private fields, each read and written only through its
 * own getter and setter, with no checks, so a value stays null until it is set.
 */
package unnamed;

final public class RecordEntry {
  /**
   * ln is kept as a String, so any conversion to a number is up to the caller.
   */
  private String code, login, buyFormat, betMethod, betFormat, ln, boxFormat;

  public final String getCode(){
    return code;
  }

  /**
   * Stores the reference as given, without trimming or checking, so null or empty text is accepted
   * and a later call replaces it.
   */
  public final void setCode(String code){
    this.code = code;
  }

  public final String getLogin(){
    return login;
  }

  public final void setLogin(String login){
    this.login = login;
  }

  public final String getBuyFormat(){
    return buyFormat;
  }

  public final void setBuyFormat(String buyFormat){
    this.buyFormat = buyFormat;
  }

  public final String getBetMethod(){
    return betMethod;
  }

  public final void setBetMethod(String betMethod){
    this.betMethod = betMethod;
  }

  public final String getBetFormat(){
    return betFormat;
  }

  public final void setBetFormat(String betFormat){
    this.betFormat = betFormat;
  }

  /**
   * Returns ln exactly as last set, or null if setLn was never called.
   */
  public final String getLn(){
    return ln;
  }

  public final void setLn(String ln){
    this.ln = ln;
  }

  public final String getBoxFormat(){
    return boxFormat;
  }

  public final void setBoxFormat(String boxFormat){
    this.boxFormat = boxFormat;
  }

}
