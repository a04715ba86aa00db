<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets the BAPI trace level to the given level -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:param name="level"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="bapiTraceLevel/@value">
    <xsl:attribute name="value"><xsl:value-of select="$level"/></xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
