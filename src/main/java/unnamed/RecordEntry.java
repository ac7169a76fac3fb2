package unnamed;

/**
 * Holds one entry's text fields; every field starts as null until set.
 */
final public class RecordEntry {
  /**
   * The port is kept as a String, so any conversion to a number is up to the caller.
   */
  private String name, value, label, path, host, port, token;

  public final String getName(){
    return name;
  }

  public final void setName(String name){
    this.name = name;
  }

  public final String getValue(){
    return value;
  }

  public final void setValue(String value){
    this.value = value;
  }

  public final String getLabel(){
    return label;
  }

  public final void setLabel(String label){
    this.label = label;
  }

  public final String getPath(){
    return path;
  }

  public final void setPath(String path){
    this.path = path;
  }

  public final String getHost(){
    return host;
  }

  public final void setHost(String host){
    this.host = host;
  }

  public final String getPort(){
    return port;
  }

  public final void setPort(String port){
    this.port = port;
  }

  public final String getToken(){
    return token;
  }

  public final void setToken(String token){
    this.token = token;
  }

}
