package uk.co.quaveno.elements.model;

import java.util.List;

import uk.co.quaveno.publications.model.User;

/**
 * Details of authentication supplied by the connector
 */
public class AuthDetails {

   /**
    * The servlets in this package set only ip and onBehalfOf, so actors stays null unless set
    * elsewhere.
    */
   private String ip;
   /**
    * This is null when the request carried no On-Behalf-Of header.
    */
   private String onBehalfOf;
   private List<User> actors;

   /**
    * @return the list of actors associated with the session
    */
   public List<User> getActors() {
      return actors;
   }

   public void setActors(List<User> actors) {
      this.actors = actors;
   }

   /**
    * @return the IP address associated with the request
    */
   public String getIp() {
      return ip;
   }

   public void setIp(String ip) {
      this.ip = ip;
   }
   
   /**
    * @return the value of the On-Behalf-Of header provided by the client, if any
    */
   public String getOnBehalfOf() {
	   return onBehalfOf;
   }
   
   public void setOnBehalfOf(String onBehalfOf) {
	   this.onBehalfOf = onBehalfOf;
   }


}
