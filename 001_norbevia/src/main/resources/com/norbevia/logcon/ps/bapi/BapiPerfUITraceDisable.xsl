<?xml version="1.0" encoding="UTF-8"?>
<!-- Ends the full BAPI trace: table dump off, time keeper level 0 (the trace level is the BAPI element's) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="bapiTraceTabDmp/@value"><xsl:attribute name="value">false</xsl:attribute></xsl:template>
  <xsl:template match="bapiTimeKeeperLevel/@value"><xsl:attribute name="value">0</xsl:attribute></xsl:template>
</xsl:stylesheet>
