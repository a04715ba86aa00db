<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets OutputDebugMDX to false for both SAP BW providers -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="provider[@name='SAPBWODP' or @name='SAPBWODP2']/providerDetails/parameters/parameter[@name='OutputDebugMDX']/@value">
    <xsl:attribute name="value">false</xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
