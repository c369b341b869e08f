package com.philips.bluray.security.certificate;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import misc.bluray.jvmbi.DerHandler;
import misc.bluray.jvmbi.PKCS7Handler;

/**
 * This class gives means to verify and get certificates located in a digital certificate file and values to be performed on certificate chains.
 */
public class CertificateChain
{
   private static final String ENTNAME = CertificateChain.class.getName();

   // Store signature files parsing results (array of PKCS#7 handlers)
   private PKCS7Handler[] handlers = null;

   // Store certificate list in the chain
   private List certList = null;

   private static final String newLine = System.getProperty( "line.separator" );
   
   public CertificateChain( BDJCodeSource bdjCodeSource ) throws CertificateException
   {
      URL codeSource = bdjCodeSource.getLocation();
      String jarName = CertificateHandler.getJarName( bdjCodeSource.getMainPath());
      Log.debug( ENTNAME, "CertificateChain looking for codeSource: '" + codeSource.toExternalForm() + "', mainUrl = '" + jarName + "', mainClassPath = '" + bdjCodeSource.getMainClassPath() + "'");
      // Null here means no signature block was found. Everything after this reads only
      // handlers[0].
      handlers = CertificateHandler.getInstance().getSignatureBlocks( jarName );

      if ( handlers == null )
      {
         throw new CertificateException( "Cannot find signature block files(s) for URL: " + codeSource );
      }

      Log.debug( ENTNAME, "CertificateChain found " + handlers.length + " signature block files" );

      X509Certificate[] certs = handlers[0].getCertificates();
      Log.info( ENTNAME, "CertificateChain: chain contains " + certs.length + " certificates" );
   }


   /**
    * certId is DER data from which the issuer and serial number are read. Returns the verified
    * leaf, or null when nothing matches or parsing fails. Parse errors are logged and swallowed,
    * but a chain that fails verification throws. The call also replaces certList, which
    * getRootCertificate reads.
    */
   public X509Certificate findCertificate( byte[] certId ) throws GeneralSecurityException
   {
      X509Certificate cert = null;

      try
      {
         DerHandler derhandler = new DerHandler( certId );
         Principal issuerName = derhandler.getIssuerName();
         BigInteger serialNumber = derhandler.getSerialNumber();

         Log.debug( ENTNAME, "findCertificate looking for issuerName: '" + issuerName + "', serialNumber = '" + serialNumber + "'" );

         // Only consider certificate chain from the first signature file
         certList = verifyCertificateChain( handlers[0], issuerName, serialNumber );

         if(certList != null)
         {
            Log.debug(ENTNAME, "getCertificateChain returned chain of length: " + certList.size() + newLine);
            // Index 0 is always the leaf matched by issuer and serial.
            cert = (X509Certificate) certList.get(0);
         }

         Log.debug( ENTNAME, "findCertificate for issuerName: '" + issuerName + "', serialNumber = '" + serialNumber + "', result = " + ( cert != null ? "found" : "not found" ));
      }
      catch ( IOException e )
      {
         Log.error( ENTNAME, "Error while parsing the certId");
      }
      return cert;
   }

   /**
    * This method gets the root certificate among the certs in the chain built
    * by findCertificate. The root certificate is the last certificate in the chain.
    * The method findCertificate should be called prior to calling getRootCertificate
    * call to set the certList.
    */
   public X509Certificate getRootCertificate()
   {
      X509Certificate cert = null;
      int size = certList.size();

      if (size != 0 )
      {
         // The last entry is the root, or the furthest issuer found when the chain stops short of
         // a root.
         cert = (X509Certificate)certList.get(size-1);
      }

      Log.debug( ENTNAME, "getRootCertificate found," + newLine + "issuer:  '" + cert.getIssuerDN() + "'," + newLine + "subject: '" + cert.getSubjectDN() + "'" + newLine );
      return cert;
   }

   public X509Certificate getCertificate(int id)
   {
      // id indexes the first signature block's certificates; an out-of-range id throws
      // ArrayIndexOutOfBoundsException.
      X509Certificate cert = (handlers[0].getCertificates())[id];

      if (null != cert)
      {
         Log.debug( ENTNAME, "getCertificate returned:" + newLine + "issuer:  '" + cert.getIssuerDN() + "'," + newLine + "subject: '" + cert.getSubjectDN() );
      }

      return cert;
   }

   /**
    * method reorders certificates in the certs array so that they
    * will chain from certs[first] to certs[last]
    *
    */
   public static ArrayList getCertificateChain( X509Certificate endEntityCert, Certificate[] certs)
   {
      int first;
      X509Certificate choice;

      if (endEntityCert == null)
      {
         return null;
      }

      Log.debug( ENTNAME, "getCertificateChain found leaf," + newLine + "issuer:  '" + endEntityCert.getIssuerDN() + "'," + newLine + "subject: '" + endEntityCert.getSubjectDN() + "'" + newLine );

      ArrayList certList = new ArrayList();
      certList.add(endEntityCert);

      // Returns a one-element chain.
      if (certs == null || endEntityCert.getSubjectDN().equals(endEntityCert.getIssuerDN()))
      {
         // leaf is self signed or only certificate
         return certList;
      }

      Principal issuerName = endEntityCert.getIssuerDN();
      Principal certSubject;

      boolean rearranged;

      first = 0;
      // Example: the leaf is issued by B, and certs = [Root, A, B], where B is issued by A and A
      // is issued by the self-signed Root. Pass 1 finds B at 2, swaps it to 0 and sets first=1.
      // Pass 2 finds A at 1 and sets first=2. Pass 3 finds Root, which sets first=3. The chain is
      // [leaf, B, A, Root].
      do
      {
         rearranged = false;
         int i = first;
         // Only entries from first onward are searched, so certificates already chained are never
         // picked again. Every pass that adds one either raises first or sets it to the array
         // length, so the loop ends.
         while (i < certs.length)
         {
            choice = (X509Certificate) certs[i];
            certSubject = choice.getSubjectDN();
            // Matching is by Principal.equals on the subject and issuer DNs; signatures are not
            // checked here.
            if (! issuerName.equals(certSubject))
            {
               i += 1;
               continue;
            }
            certList.add(certs[i]);   // certList order
            // A self-signed certificate ends the chain. If no issuer is found, the chain simply
            // ends early.
            if (choice.getSubjectDN().equals(choice.getIssuerDN()))
            {
               // stop searching at root
               first = certs.length;
            }
            else
            {
               issuerName = choice.getIssuerDN(); // next to look for
               X509Certificate temp = (X509Certificate) certs[first];   // swap array order
               certs[first] = certs[i];
               certs[i] = temp;
               first += 1;
            }
            rearranged = true;
            break;
         }
      } while (rearranged);

      return certList;
   }


   /**
    * Returns the certificate chain for a specific certificate/chain from this signature block file.
    *
    * @throws IOException
    * @throws GeneralSecurityException
    */
   public static ArrayList verifyCertificateChain( PKCS7Handler handler, Principal issuerName, BigInteger serialNumber ) throws IOException, GeneralSecurityException
   {
      // Try to get the leaf certificate with this serial number and issuer
      X509Certificate leaf = handler.getCertificate( serialNumber, issuerName );
      // Null here only means no leaf matched; a chain that fails verification throws instead.
      if ( leaf == null )
      {
         return null;
      }

      // Get the certificate chain associated with the leaf certificate
      ArrayList certChain = getCertificateChain( leaf, handler.getCertificates());

      // Verify this certificate chain
      boolean verified = CertificateHandler.isVerified((java.security.cert.X509Certificate[])certChain.toArray(
            new java.security.cert.X509Certificate[certChain.size()]));

      Log.debug( ENTNAME, "getCertificateChain: chain verified : " + verified );

      if ( !verified )
         throw new GeneralSecurityException( "Credential certificate chain not correctly signed" );

      return certChain;
   }
}
